package pl.wm.coreguide.modules.events.program.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.database.events_program;

public class SOMenuService extends WakefulIntentService {

    public SOMenuService() {
        // The name is given to the IntentService worker thread.
        super("SOMenuService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        showAlertAlarm(intent);
    }

    private void showAlertAlarm(Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent gcmReceiverActivity = new Intent(this, MainActivity.class);
        // These flags let the activity start from a service and bring an existing MainActivity to
        // the top instead of stacking a new one.
        gcmReceiverActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gcmReceiverActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id wydarzenia odczytane z akcji intentu
        Long id = Long.parseLong(intent.getAction().replace("id://", ""));

        // Passes the event id to MainActivity under this key, so a tap can open that event.
        gcmReceiverActivity.putExtra("WMEventProgramFragment.PROGRAM_ID", id);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the extra
        // always carries the current id.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id.intValue(), gcmReceiverActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        // Loads the event by the id from the alarm; its name and time fill the notification.
        events_program program = CustomMObjects.getEventProgram(id);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setColor(getResources().getColor(R.color.toolbar_color))
                .setSmallIcon(R.drawable.ic_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(program.getName())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(program.getName()))
                .setContentText(program.getTimeString(true, program.isToday()))
                .setDefaults(SODeviceSettings.getInstance().getNotificationDefaults());


        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();


        // The notification is removed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id.intValue(), notification);
    }

}
