package com.bratador.spotify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.bratador.spotify.Connectors.UserService;
import com.bratador.spotify.Model.User;

/**
 * Signs the user in with the service's implicit grant: opens its sign-in page in the browser and,
 * when the browser comes back to REDIRECT_URI with a token, saves the token and its grant time,
 * reads the profile into User, saves its name and id and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The client id and redirect URI registered for the app with the service.
     */
    public static final String CLIENT_ID = "bratador-spotify-client-id";
    public static final String REDIRECT_URI = "com.bratador.spotify://callback";
    // read the profile and the private playlists, modify playlists
    private static final String SCOPES = "user-read-private playlist-read-private playlist-modify-public playlist-modify-private";

    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editor = getSharedPreferences("SPOTIFY", MODE_PRIVATE).edit();
        onRedirect(getIntent());
    }

    /**
     * The browser comes back here, as the activity is singleTask.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onRedirect(intent);
    }

    private void onRedirect(Intent intent) {
        Uri redirect = intent.getData();
        if (redirect == null) {
            openSignInPage();
        } else if (redirect.getFragment() != null) {
            // "#access_token=...&token_type=Bearer&expires_in=3600", or "#error=access_denied"
            String token = Uri.parse("?" + redirect.getFragment()).getQueryParameter("access_token");
            if (token != null) {
                saveToken(token);
            }
        }
    }

    private void openSignInPage() {
        Uri authorize = Uri.parse("https://accounts.spotify.com/authorize").buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", SCOPES)
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, authorize));
    }

    private void saveToken(String token) {
        // MainActivity.onResume measures the token's age on the same clock.
        editor.putString("token", token);
        editor.putLong("timeWhenTokenGranted", SystemClock.elapsedRealtime());
        editor.apply();

        UserService userService = new UserService(getApplicationContext());
        userService.get(() -> {
            User user = userService.getUser();
            editor.putString("display_name", user.display_name);
            editor.putString("userid", user.id);
            editor.apply();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        });
    }
}
