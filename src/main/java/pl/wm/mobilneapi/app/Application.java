package pl.wm.mobilneapi.app;

import android.content.pm.ApplicationInfo;

import eu.inloop.easygcm.GcmListener;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.util.Log;

/**
 * Base of the app's Application: before the app's own set-up it opens the content and user
 * databases, the signed-in user and the server connection. The image loader is left to the app.
 * The app receives push messages as the GcmListener.
 */
public abstract class Application extends android.app.Application implements GcmListener {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.enabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        MObjects.init(this);
        UserDatabaseObjects.init(this);
        UserPreferences.init(this);
        MConnection.init(this);
    }
}
