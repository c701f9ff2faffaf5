/*
 * Sets up the app process. attachBaseContext installs MultiDex, then onCreate initializes crash
 * reporting, social SDKs, device settings, image loading, fonts and a device id, starts comment
 * and quest syncs, and creates analytics and the two Dagger components. SODeviceSettings must be
 * initialized before anything that calls its getInstance, including the device-id step, push
 * handling and token registration. Incoming push messages become notifications and are
 * acknowledged to the server, and new push tokens go to the backend when GCM is enabled.
 */
package pl.wm.coreguide;

import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.iconics.Iconics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import pl.wm.coreguide.helper.DeviceUuidFactory;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.libraries.dagger.AudioComponent;
import pl.wm.coreguide.libraries.dagger.DaggerAudioComponent;
import pl.wm.coreguide.libraries.dagger.DaggerQuestComponent;
import pl.wm.coreguide.libraries.dagger.QuestComponent;
import pl.wm.coreguide.modules.push.GCMActivity;
import pl.wm.coreguide.modules.quests.QuestSyncCallback;
import pl.wm.mobilneapi.app.Application;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;
import pl.wm.mobilneapi.network.gcm.GCMMessage;
import pl.wm.mobilneapi.network.gcm.MNotificationManager;
import pl.wm.mobilneapi.util.ReflectionUtils;

public class SOApplication extends Application {
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    // Dagger components
    private QuestComponent questComponent;
    /**
     * Built once in initDagger, so the getters return null if called before onCreate reaches that
     * step.
     */
    private AudioComponent audioComponent;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Casts the activity's application, so it throws ClassCastException unless the app runs with
     * this class or a subclass as its application.
     */
    public static SOApplication get(FragmentActivity activity) {
        return (SOApplication) activity.getApplication();
    }

    public FirebaseAnalytics getAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Creates the settings singleton that initDeviceId, onMessage and
        // sendRegistrationIdToBackend read through getInstance, so it must come before them.
        SODeviceSettings.initInstance(getApplicationContext());

        SOImageConfiguration.init(getApplicationContext());

        registerCustomFonts();

        initDeviceId();

        MClient.get().syncComments();

        initAnalytics();

        initDagger();

        syncQuests();
    }

    /**
     * Protected so a subclass can change the quest sync; it runs last in onCreate, after the
     * Dagger components exist.
     */
    protected void syncQuests() {
        MConnection.get().getSyncData(new QuestSyncCallback<MQuestsSync>() {
            @Override
            protected Context getContext() {
                // Gives the callback the application as its context, so it holds no reference to
                // any activity.
                return SOApplication.this;
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here because classes in secondary dex files must be loadable before onCreate and
        // its SDK setup.
        MultiDex.install(this);
    }

    private void initDeviceId() {
        SODeviceSettings.getInstance().setDeviceIdentifier(new DeviceUuidFactory(this).getDeviceUuid());
    }

    private void initAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initDagger() {
        questComponent = DaggerQuestComponent.create();
        audioComponent = DaggerAudioComponent.create();
    }

    private void registerCustomFonts() {
        Iconics.registerFont(new SOFont());
    }

    @Override
    public void onMessage(String from, Bundle bundle) {
        GCMMessage gcmMessage = new GCMMessage(bundle);
        // Shows the notification with the app's layout, colour and icons, the user's notification
        // defaults and GCMActivity as the activity class.
        MNotificationManager.get().showNotification(
                gcmMessage,
                this.getApplicationContext(),
                R.layout.activity_gcm,
                R.color.notification_color_theme,
                R.drawable.ic_small,
                R.mipmap.ic_launcher,
                SODeviceSettings.getInstance().getNotificationDefaults(),
                GCMActivity.class);

        // Reports receipt of the message by its id; the handlers in getCallback have empty bodies,
        // so the outcome is not acted on.
        MConnection.get().commitPush(gcmMessage.getId(), getCallback());

        Log.d(getClass().getSimpleName(), String.format("onMessage: :title %s message: %s \n", gcmMessage.getTitle(),
                gcmMessage.getMessage()));
    }

    /**
     * Default callback for MBase object.
     */
    private MBaseCallback<MBase> getCallback() {
        return new MBaseCallback<MBase>() {
            @Override
            protected void onMSuccess(MBase mBase) {

            }

            @Override
            public void onMError(String error) {

            }
        };
    }

    @Override
    public void sendRegistrationIdToBackend(String token) {
        // When GCM is not enabled the token is not sent; otherwise it goes with the current
        // push-enabled flag and categories.
        if (ReflectionUtils.isGCMEnabled(this)) {
            MConnection.get().registerGCM(
                    token,
                    SODeviceSettings.getInstance().isPushEnable(),
                    SODeviceSettings.getInstance().getCategories());

        }
    }

    // Getters
    public QuestComponent getQuestComponent() {
        return questComponent;
    }

    public AudioComponent getAudioComponent() {
        return audioComponent;
    }
}
