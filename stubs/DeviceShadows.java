// The device's Toast under Robolectric (not part of the app), where Robolectric's shadow fails on
// what a device takes: a toast made with no text (MainActivity's reused toast, given its text before
// each show). Registered in robolectric.properties.
package stubs;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class DeviceShadows {

    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }
}
