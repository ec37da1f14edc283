// The start (README): the app as its user starts it, hosted by Robolectric with the stand-ins of
// stubs/; it prints what the screen shows and saves target/start.png. Not a test: `mvn test`
// leaves it out, `mvn -B test -Dtest=StartApp` runs it.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratador.spotify.MainActivity;
import com.bratador.spotify.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebApiStub api = Device.start(System.getProperty("data", "stubs/webapi.json"));
        MainActivity main = Device.signIn(api).get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        Device.await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        Device.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.playlist_thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in

        System.out.println("username: " + text(main.getWindow().getDecorView(), R.id.username));
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            System.out.println("playlist: " + text(card, R.id.list_item_text) + " | owner: "
                    + text(card, R.id.playlist_owner) + " | " + text(card, R.id.tracks_count));
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        api.stop();
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
