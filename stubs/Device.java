// Stand-in for the device and the user's hands under Robolectric (not part of the app): starts the
// Web API stand-in and points the app's "api_base" setting at it, gives Picasso its provider and
// MediaPlayer its media, launches the activities and plays the browser's part in the sign-in.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bratador.spotify.LoginActivity;
import com.bratador.spotify.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Device {

    /** Starts the Web API stand-in on the data file and points the app at it. */
    public static WebApiStub start(String dataFile) throws IOException {
        WebApiStub api = new WebApiStub(dataFile);
        RuntimeEnvironment.getApplication().getSharedPreferences("SPOTIFY", Context.MODE_PRIVATE)
                .edit().putString("api_base", api.start()).commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // every preview is 30 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        return api;
    }

    /**
     * The user opens the app with nothing saved, is sent to LoginActivity and, in the browser,
     * answers the sign-in page; the redirect goes back to LoginActivity.
     */
    public static void signIn(Function<String, String> signInPage) {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LoginActivity> login =
                Robolectric.buildActivity(LoginActivity.class, nextStartedActivity()).setup();
        String redirect = signInPage.apply(nextStartedActivity().getData().toString());
        login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
    }

    /** Signs in as the user accepting, then opens the MainActivity that LoginActivity starts. */
    public static ActivityController<MainActivity> signIn(WebApiStub api) {
        signIn(new SignInPage(api)::accept);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup();
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (the Web API answers on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
