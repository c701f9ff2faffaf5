/*
 * A background service that watches the Firebase "Notifications" node and alerts the current user
 * about new chat messages. Each change to the node starts a 5-second delay, after which the node
 * is read once and the author list under the user's id is taken. A notification is shown only when
 * that list is non-empty and differs from the last list seen, which listMessages holds across
 * callbacks. Destroying the service removes the listener, disconnects the Google API client and
 * starts the service again. START_STICKY asks the system to recreate it after it is killed.
 */
package pl.wm.coreguide.modules.friendlychat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class ChatService extends Service {

    private DatabaseReference mFirebaseDatabaseReference;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The last author list seen; it is compared with List.equals, so order matters and the same
     * authors in another order count as new.
     */
    private List<String> listMessages;
    /**
     * Kept so onStartCommand attaches the listener only once and onDestroy can remove it.
     */
    private ValueEventListener mNotificationsListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        listMessages = new ArrayList<>();
        Log.i("TEST SERVICE", "ONCREATE");
        // Points at the database root; all reads below go through its "Notifications" child.
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();

        mGoogleApiClient = new GoogleApiClient.Builder(this).
                addApi((Auth.GOOGLE_SIGN_IN_API)).
                build();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command reconnects the client when it is not connected.
        if(mGoogleApiClient!=null) {
            if(!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }

        Log.i("TEST SERVICE", "Start");


        // This listener is added once and stays active until the service is destroyed.
        if(mNotificationsListener == null) {
        mNotificationsListener = mFirebaseDatabaseReference.child("Notifications").addValueEventListener(new ValueEventListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase delivers callbacks on the main thread, so this Handler posts the
                // delayed read there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Re-reads the node once after the delay, so the notification reflects the
                        // data as it stands then, not the change that triggered it.
                        mFirebaseDatabaseReference.child("Notifications").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String myId = Long.toString(UserPreferences.getInstance().getId());
                                List<String> list;
                                try{
                                    // The whole node is read, but only the current user's child is
                                    // used. A missing child or a failed parse throws, the
                                    // exception is swallowed, nothing is shown and the authors
                                    // seen are forgotten.
                                    Notification nt = dataSnapshot.child(myId).getValue(Notification.class);
                                    list = nt.getAuthors();
                                    if(list !=null) {
                                                // For example, with a last list of ["a"] and a new
                                                // list of ["a","b"], a notification is shown. If
                                                // ["a","b"] comes again, nothing is shown.
                                                if(list.size()>0 && !listMessages.equals(list)) {
                                                    showNotification(getBaseContext(), list);
                                                }
                                                // The list is stored even when it is empty, so later
                                                // authors show as new again.
                                                listMessages.clear();
                                                listMessages.addAll(list);
                                    }
                                } catch (Exception e) {
                                    listMessages.clear();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }, 5000);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        }

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Removing the same listener object stops the callbacks before the service goes away.
        if(mNotificationsListener != null) {
            mFirebaseDatabaseReference.child("Notifications").removeEventListener(mNotificationsListener);
            mNotificationsListener = null;
        }
        if(mGoogleApiClient!=null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
        // Starts the service again right after it is destroyed.
        Intent intent = new Intent(getApplicationContext(), ChatService.class);
        startService(intent);
    }

    public android.content.Intent getIntent() {
        // Opens MainActivity; showNotification adds the author list to this intent.
        return new Intent(this, MainActivity.class);
    }

    public void showNotification(Context context, List<String> list) {
        Bitmap ikona = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        android.content.Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // The authors who sent new messages reach MainActivity in a Bundle under "start_user",
        // with the list stored under this key.
        bundle.putStringArrayList("so.wm.pl", new ArrayList<>(list));
        intent.putExtra("start_user", bundle);
        // Request code 0, and notification id 0 below, mean each new alert replaces the previous
        // one. FLAG_ONE_SHOT lets the tap intent be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_message))
                .setOngoing(false)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setAutoCancel(true)
                .setLargeIcon(ikona)
                .setVibrate(new long[]{500,500})
                .setSound(path)
                .setContentIntent(pendingIntent).build();

        // Adds the default sound flag on top of the alarm ringtone set on the builder.
        notification.defaults |= android.app.Notification.DEFAULT_SOUND;

        NotificationManager myNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        myNotificationManager.notify(0, notification);

    }
}
