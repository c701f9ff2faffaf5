package pl.wm.coreguide.helper;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Settings of this device kept in SharedPreferences: its identifier, push messages on/off and the
 * push categories chosen, the notification defaults and the programme reminders.
 * initInstance must run (SOApplication.onCreate) before getInstance is used.
 */
public class SODeviceSettings {
    private static final String PREFS = "SODeviceSettings";
    private static final String DEVICE_ID = PREFS + ".DEVICE_ID";
    private static final String PUSH_ENABLE = PREFS + ".PUSH_ENABLE";
    private static final String CATEGORIES = PREFS + ".CATEGORIES";
    private static final String NOTIFICATION_DEFAULTS = PREFS + ".NOTIFICATION_DEFAULTS";
    private static final String ALARM_ENABLE = PREFS + ".ALARM_ENABLE";
    private static final String ALARM_TIME = PREFS + ".ALARM_TIME";

    private static SODeviceSettings instance;

    private final SharedPreferences preferences;

    private SODeviceSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void initInstance(Context context) {
        instance = new SODeviceSettings(context.getApplicationContext());
    }

    public static SODeviceSettings getInstance() {
        return instance;
    }

    public void setDeviceIdentifier(UUID deviceIdentifier) {
        preferences.edit().putString(DEVICE_ID, deviceIdentifier.toString()).apply();
    }

    /**
     * Push messages are on until the user turns them off.
     */
    public boolean isPushEnable() {
        return preferences.getBoolean(PUSH_ENABLE, true);
    }

    public void setPushEnable(boolean enable) {
        preferences.edit().putBoolean(PUSH_ENABLE, enable).apply();
    }

    /**
     * Ids of the push_category rows the user chose, in the order they were saved.
     */
    public List<Long> getCategories() {
        List<Long> categories = new ArrayList<>();
        String stored = preferences.getString(CATEGORIES, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String id : stored.split(",")) {
                categories.add(Long.parseLong(id));
            }
        }
        return categories;
    }

    public void setCategories(List<Long> categories) {
        preferences.edit().putString(CATEGORIES, TextUtils.join(",", categories)).apply();
    }

    /**
     * Notification.DEFAULT_* flags for NotificationCompat.Builder.setDefaults.
     */
    public int getNotificationDefaults() {
        return preferences.getInt(NOTIFICATION_DEFAULTS, Notification.DEFAULT_ALL);
    }

    public boolean isAlarmNotificationEnable() {
        return preferences.getBoolean(ALARM_ENABLE, true);
    }

    /**
     * Index into R.array.time_before_alarm.
     */
    public int getAlarmNotificationsTime() {
        return preferences.getInt(ALARM_TIME, 0);
    }
}
