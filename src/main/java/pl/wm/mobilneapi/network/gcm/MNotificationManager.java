/*
 * A single shared instance turns each GCMMessage into a notification. The id derived from the
 * message id serves as both the PendingIntent request code and the notification id, so it decides
 * which notifications replace each other.
 */
package pl.wm.mobilneapi.network.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

/**
 * Shows push messages as notifications that open the given activity with the message in its
 * extras.
 */
public class MNotificationManager {

    private static final MNotificationManager INSTANCE = new MNotificationManager();

    public static MNotificationManager get() {
        return INSTANCE;
    }

    /**
     * layoutRes is the layout of the opened activity, which sets it itself; defaults are
     * NotificationCompat's DEFAULT_* flags (sound, vibration, lights).
     */
    public void showNotification(GCMMessage message, Context context, int layoutRes, int colorRes, int smallIconRes,
                                 int largeIconRes, int defaults, Class<?> activityClass) {
        // Equal message ids hash alike, so a repeated id replaces the shown notification and its
        // intent. A null id falls back to the current time cut to an int, which gives a new
        // notification each time unless two arrive in the same millisecond.
        int id = message.getId() != null ? message.getId().hashCode() : (int) System.currentTimeMillis();
        Intent intent = new Intent(context, activityClass)
                .putExtras(message.toBundle())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes a reused request code carry this message's extras instead of
        // the older ones.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(message.getTitle())
                .setContentText(message.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getMessage()))
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
                .setColor(ContextCompat.getColor(context, colorRes))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pending);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
