package pl.wm.coreguide.data;

import android.content.Context;

import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.mobilneapi.data.user.UserPreferences;

/**
 * Binds the static, preference-backed singletons to the app context where that has not happened
 * yet (for example in an alarm receiver started without the app's onCreate work).
 */
public class StaticPreferences {

    public static void init(Context context) {
        if (SODeviceSettings.getInstance() == null) {
            SODeviceSettings.initInstance(context);
        }
        // Holds no state of its own beyond the shared preferences, so binding again is harmless.
        UserPreferences.init(context);
    }
}
