/*
 * Handles geofence transition intents on the background thread of an IntentService. For each ENTER
 * or DWELL event it posts one notification per triggering geofence and then unregisters those
 * geofences so they do not fire again. Request ids are read as trail point ids, and the
 * notification opens the activity class given by getIntentClass. Removal goes through the launcher
 * returned by getGeofenceLauncher, using the REMOVE request.
 */
package pl.wm.coreguide.modules.geofence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.IntentHelper;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.database.trails_points;

public abstract class AbstractGeofenceService extends IntentService {

    private static final String TAG = "GeofenceService";

    public AbstractGeofenceService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An event with an error is ignored entirely, so nothing is notified or removed.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        if (!event.hasError()) {
            List<String> requestIds = new ArrayList<String>();
            Geofence geofence;

            int transitionType = event.getGeofenceTransition();
            // Any other transition type, such as exit, leaves requestIds empty, and
            // removeTriggered then does nothing.
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER ||
                transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
                for (Iterator<Geofence> it = event.getTriggeringGeofences().iterator(); it.hasNext(); ) {
                    geofence = it.next();
                    sendNotification(geofence);
                    requestIds.add(geofence.getRequestId());
                }
            }

            removeTriggered(this, requestIds);
        }
    }

    private void sendNotification(Geofence geofence) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Request ids are parsed as Long, so a non-numeric id throws NumberFormatException. The
        // same id cut to int is both the notification id and the PendingIntent request code, so
        // each point has its own notification and a later trigger replaces it.
        Long id = Long.parseLong(geofence.getRequestId());
        trails_points point = CustomMObjects.getTrailPoint(id);
        // When no trail point has this id, no notification is shown, but onHandleIntent still
        // removes the id.
        if (point != null) {

            Intent intent = new Intent(this, getIntentClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            IntentHelper.setShowTrailPointIntent(intent,
                    point.getTrail_id(), point.getId());

            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this point so that the new
            // extras take effect.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, id.intValue(), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setColor(getResources().getColor(
                            R.color.toolbar_color))
                    .setSmallIcon(R.drawable.ic_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(point.getName())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(
                            point.getName()))
                    .setContentText(point.getDescription())
                    .setDefaults(SODeviceSettings.getInstance().getNotificationDefaults());
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            // Auto-cancel dismisses the notification when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(id.intValue(), notification);
        }
    }

    /**
     * A new launcher is created for each event; launch returns at once and the removal runs after
     * its client connects.
     */
    private void removeTriggered(Context context, List<String> requestId) {
        if (!requestId.isEmpty()) {
            AbstractGeofenceLauncher geofenceLauncher = getGeofenceLauncher(context);
            geofenceLauncher.setRequest(AbstractGeofenceLauncher.Request.REMOVE);
            geofenceLauncher.addRequestIds(requestId);
            geofenceLauncher.launch();
        }
    }

    protected abstract Class getIntentClass();

    protected abstract AbstractGeofenceLauncher getGeofenceLauncher(Context context);
}
