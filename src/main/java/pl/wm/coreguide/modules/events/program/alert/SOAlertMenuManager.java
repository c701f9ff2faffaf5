/*
 * Schedules wake-up alarms that fire shortly before event program entries start, and cancels them
 * again. The update(Context) path schedules every favourite event with one lead time, picked from
 * a resource array by the device alarm setting. The update(Context, long, long) path keeps a
 * per-event choice of 5, 10 or 20 minutes as three JSON id lists in SharedPreferences and
 * schedules those lists. Both paths first cancel the alarms of every event program, so whichever
 * path ran last decides which alarms stand. Cancelling works because getPendingIntents rebuilds
 * the same service intent and request code for an id, and each alarm starts SOMenuService with
 * that id in the intent action.
 */
package pl.wm.coreguide.modules.events.program.alert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.data.StaticPreferences;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.database.events_program;
import pl.wm.localdatabase.favourites;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.MConnection;

public class SOAlertMenuManager {

    /**
     * Single Instance
     */
    public static SOAlertMenuManager instance = new SOAlertMenuManager();
    /**
     * Also serves as the name of the preferences file and as the prefix of the three list keys.
     */
    public static final String TAG = "SOAlertMenuManager";

    /**
     * Stałe
     */
    public static final String FIVEMINUTES = TAG+".FIVEMINUTES";
    /**
     * Each of these keys holds a JSON array of event program ids. An id is removed from all three
     * lists before it is added to one, so it sits in at most one list.
     */
    public static final String TENMINUTES = TAG+".TENMINUTES";
    public static final String TWEENTYMINUTES = TAG+".TWEENTYMINUTES";


    /**
     * Set only by update(Context, long, long).
     */
    private SharedPreferences preferences;

    /**
     * Metoda pobierająca instancję
     */
    public static SOAlertMenuManager get() {
        // Returns the single shared instance, which is created when the class loads.
        return instance;
    }

    /**
     * Schedules an alarm for each favourite event that has not yet reached its alarm time, once
     * the device setting has enabled alarm notifications; when they are disabled, it only cancels.
     */
    public void update(Context context) {
        // usuwamy poprzednie
        cancelAllAlarms(context);

        if (SODeviceSettings.getInstance().isAlarmNotificationEnable()) {
            List<events_program> selectedProgram = getFavouriteEvents();
            // The returned list follows selectedProgram index by index, so pendingIntents.get(i)
            // belongs to selectedProgram.get(i).
            List<PendingIntent> pendingIntents = getPendingIntents(context, selectedProgram);

            // Keys keep the order of the resource array, so the device setting can pick an entry
            // by its position.
            LinkedHashMap<String, Long> timeMap = ArrayToHashMap.getHashMap(context, R.array.time_before_alarm);

            StaticPreferences.init(context);

            // The setting is clamped to the last entry. For example, with three entries and a
            // setting of 5, the index is min(2, 5) = 2, so the third lead time is used.
            long timeBefore = timeMap.get(timeMap.keySet().toArray()[Math.min(timeMap.size() - 1, SODeviceSettings.getInstance().getAlarmNotificationsTime())]);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            for (int i = 0; i < selectedProgram.size(); i++) {
                events_program single = selectedProgram.get(i);
                // ustawiamy tylko alarmy, które są jeszcze przed nami
                if (System.currentTimeMillis() < single.getTime_from().getTime() - timeBefore) {
                    // The alarm time is the start minus the lead time. For example, a start at
                    // 12:00 with a lead of 600000 ms fires at 11:50. Times already past are
                    // skipped by the check above, so no alarm fires at once.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, single.getTime_from().getTime() - timeBefore, pendingIntents.get(i));

                    // debugowanie aplikacji
                    Log.d("alarm", "alarm " + (i + 1) + " " + new Date(single.getTime_from().getTime() - timeBefore));
                }
            }
        }
    }


    /**
     * Update ale dla konkretnego przypadku
     */
    public void update (Context context, long time, long eventProgramID) {
        // Records the lead time chosen for one event, saves all three lists, then reschedules only
        // the listed events. Favourite alarms set by update(Context) are cancelled here and not
        // set again.
        cancelAllAlarms(context);
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        List<Long> fiveMinList;
        List<Long> tenMinList;
        List<Long> tweentyMinList;

        if (preferences!=null) {
            fiveMinList = getEventsProgramListFromJson(preferences.getString(FIVEMINUTES, ""));
            tenMinList = getEventsProgramListFromJson(preferences.getString(TENMINUTES, ""));
            tweentyMinList = getEventsProgramListFromJson(preferences.getString(TWEENTYMINUTES,""));
        } else {
            fiveMinList = new ArrayList<>();
            tenMinList = new ArrayList<>();
            tweentyMinList = new ArrayList<>();
        }

        // The value is in minutes. 0 only removes the id. Any value other than 0, 5, 10 or 20
        // leaves the lists unchanged, but they are still saved and rescheduled.
        switch ((int)time) {
            // 0 - tylko usuwamy wydarzenie ze wszystkich list
            case 0:
                removeIdFromLists(fiveMinList, tenMinList, tweentyMinList, eventProgramID);
                break;
            case 5:
                removeIdFromLists(fiveMinList, tenMinList, tweentyMinList, eventProgramID);
                fiveMinList.add(eventProgramID);
                break;
            case 10:
                removeIdFromLists(fiveMinList, tenMinList, tweentyMinList, eventProgramID);
                tenMinList.add(eventProgramID);
                break;
            case 20:
                removeIdFromLists(fiveMinList, tenMinList, tweentyMinList, eventProgramID);
                tweentyMinList.add(eventProgramID);
                break;
        }

        // commit() writes synchronously, so the lists are stored before the alarms below are set.
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(FIVEMINUTES, getJsonFromEventsProgramList(fiveMinList));
        preferencesEditor.putString(TENMINUTES, getJsonFromEventsProgramList(tenMinList));
        preferencesEditor.putString(TWEENTYMINUTES, getJsonFromEventsProgramList(tweentyMinList));
        preferencesEditor.commit();

        setAlarm(context, 5, CustomMObjects.getEventProgramIn(fiveMinList));
        setAlarm(context, 10, CustomMObjects.getEventProgramIn(tenMinList));
        setAlarm(context, 20, CustomMObjects.getEventProgramIn(tweentyMinList));
    }

    /**
     * Because eventProgramID is a primitive long, it is boxed to Long and List.remove(Object) is
     * chosen, so the value is removed and not the element at that index. Only the first equal
     * entry of each list is removed.
     */
    public void removeIdFromLists(List<Long> fiveMinutesList, List<Long> tenMinutesList, List<Long> tweentyMinutesList, long eventProgramID) {
        fiveMinutesList.remove(eventProgramID);
        tenMinutesList.remove(eventProgramID);
        tweentyMinutesList.remove(eventProgramID);
    }

    /**
     * Sets the alarms for one list at a fixed lead of time minutes, skipping events whose alarm
     * time has already passed.
     */
    private void setAlarm(Context context, long time, List<events_program> selectedProgram) {
        List<PendingIntent> pendingIntents = getPendingIntents(context, selectedProgram);

        StaticPreferences.init(context);

        // For example, 10 minutes becomes 600000 ms.
        long timeBefore = TimeUnit.MINUTES.toMillis(time);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (int i=0; i<selectedProgram.size(); i++) {
            events_program single = selectedProgram.get(i);
            // ustawiamy tylko alarmy, które są jeszcze przed nami
            if (System.currentTimeMillis() < single.getTime_from().getTime()-timeBefore) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, single.getTime_from().getTime() - timeBefore, pendingIntents.get(i));
            }
        }
    }

    /**
     * Konwersja
     */
    private static List<Long> getEventsProgramListFromJson(String json) {
        // A null or empty string gives a new empty list, so a first run with no stored keys starts
        // from three empty lists.
        List<Long> eventsProgram;
        if ((json != null) && (!json.equals(""))) {
            Gson gson = MConnection.get().getMClient().getGson();
            Type eventsArrayType = new TypeToken<List<Long>>(){}.getType();
            eventsProgram = gson.fromJson(json, eventsArrayType);
        } else {
            eventsProgram = new ArrayList<>();
        }
        return eventsProgram;
    }

    /**
     * Uses the same Gson and list type as the reader above, so the stored string reads back as a
     * list of Long.
     */
    private static String getJsonFromEventsProgramList(List<Long> eventsProgram) {
        Gson gson = MConnection.get().getMClient().getGson();
        Type eventsArrayType = new TypeToken<List<Long>>(){}.getType();
        return gson.toJson(eventsProgram, eventsArrayType);
    }

    /**
     * Collects the item ids of all favourites stored under the "events_program" type and loads the
     * matching event program objects.
     */
    private List<events_program> getFavouriteEvents() {
        List<favourites> local= UserDatabaseObjects.getAllFavourites("events_program");
        ArrayList<Long> ids=new ArrayList<Long>();
        for(favourites single:local) {
            ids.add(single.getItem_id());
        }

        return CustomMObjects.getEventProgramIn(ids);

    }

    /**
     * metoda anulująca ustawione alarmy
     */
    private void cancelAllAlarms(Context context) {
        // Builds a PendingIntent for every event program and cancels it. AlarmManager matches on
        // an equal intent and request code, so alarms set by either update path are cleared.
        // Exceptions from cancel are ignored, so one failure does not stop the rest.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<PendingIntent> pendingIntents=getAllPendingIntents(context);

        for(PendingIntent intent:pendingIntents) {
            try{
                alarmManager.cancel(intent);
            }catch(Exception e) {
            }
        }
    }

    /**
     * Metoda zwracająca listę pendingintentów które są zdefiniowane dla grupy program
     * @param context kontekst
     * @param programList lista programu
     * @return lista intentów
     */
    private List<PendingIntent> getPendingIntents(Context context, List<events_program> programList) {
        // Builds one PendingIntent per program, in list order, using the program id as the request
        // code, so cancelAllAlarms matches the alarms set from any list.
        List<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
        // tworzymy listę
        Intent intent;
        PendingIntent pendingIntent;
        for (int i=0; i<programList.size(); i++) {
            intent = new Intent(context, SOMenuService.class);
            // SOMenuService reads the event id back from this action. The matching data URI makes
            // the intents of different events differ as intents too.
            intent.setAction("id://"+programList.get(i).getId() );
            intent.setData(Uri.parse("id://"+programList.get(i).getId()));

            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same intent and request
            // code, replacing its extras, so repeated updates do not pile up duplicates.
            pendingIntent = PendingIntent.getService(context, programList.get(i).getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            pendingIntents.add(pendingIntent);
        }
        return pendingIntents;
    }

    /**
     * Covers every event program, not only favourites or the stored lists.
     */
    private List<PendingIntent> getAllPendingIntents(Context context) {
        return getPendingIntents(context, CustomMObjects.getAllEventProgram());
    }
}
