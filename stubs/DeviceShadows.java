// The device's Toast and MediaPlayer under Robolectric (not part of the app), where Robolectric's
// shadows fail on what a device takes: a toast made with no text (MainActivity's reused toast, given
// its text before each show), and the duration of a player whose source could not be opened (a
// track without preview), which a device reports as 0. Registered in robolectric.properties.
package stubs;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class DeviceShadows {

    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {

        @Implementation
        @Override
        protected int getDuration() {
            return getMediaInfo() == null ? 0 : super.getDuration();
        }
    }
}
