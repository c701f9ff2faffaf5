/*
 * Reacts to requests from the wearable side: an activity request opens the main screen with the
 * message attached, and a settings request asks the send service to answer on the settings path
 * with an empty message.
 */
package pl.wm.coreguide.wear;

import android.content.Intent;

import pl.wm.coreguide.activities.MainActivity;
import pl.wm.mobilneapi.wear.listeners.MobileListener;

public class ListenerService extends MobileListener {

    @Override
    protected void onActivityRequest(String message) {

        Intent activ = new Intent(this, MainActivity.class);
        activ.putExtra("/activity", message);
        // The activity is started from a service context, which needs a new task.
        activ.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activ);
    }

    @Override
    protected void onSettingsRequest() {

        Intent intent = new Intent(this, SendService.class);
        intent.putExtra("path", "/settings");
        intent.putExtra("message", "");
        startService(intent);
    }
}
