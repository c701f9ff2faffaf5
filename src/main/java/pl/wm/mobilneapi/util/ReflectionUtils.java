package pl.wm.mobilneapi.util;

import android.content.Context;

/**
 * Looks up optional app settings by name.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * True when the app declares a GCM sender id (string resource gcm_defaultSenderId, not empty).
     * Apps without one skip push registration.
     */
    public static boolean isGCMEnabled(Context context) {
        int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        return id != 0 && !context.getString(id).isEmpty();
    }
}
