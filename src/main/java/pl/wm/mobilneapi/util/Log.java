package pl.wm.mobilneapi.util;

/**
 * Debug log, written only in debuggable builds.
 */
public final class Log {
    /**
     * Set by the library's Application from the app's debuggable flag.
     */
    public static boolean enabled = true;

    private Log() {
    }

    public static void d(String tag, String msg) {
        if (enabled) android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) android.util.Log.i(tag, msg);
    }
}
