// Stand-in for easygcm's EasyGcm (easygcm and GCM are not served here). There is no GCM to register with:
// the first init makes a random registration id, keeps it in the app's preferences, and hands it on the
// main looper to the Application, which must implement GcmListener. Later inits keep that id.
package eu.inloop.easygcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class EasyGcm {
    private static final String PREFS = "easygcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private EasyGcm() {
    }

    public static void init(Activity activity) {
        if (!(activity.getApplication() instanceof GcmListener)) {
            throw new IllegalStateException("Application must implement GcmListener");
        }
        final GcmListener listener = (GcmListener) activity.getApplication();
        SharedPreferences prefs = prefs(activity);
        if (prefs.contains(KEY_REGISTRATION_ID)) return;
        final String id = UUID.randomUUID().toString();
        prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.sendRegistrationIdToBackend(id);
            }
        });
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
