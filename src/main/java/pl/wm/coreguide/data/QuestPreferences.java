/*
 * Persists per-quest progress flags and timestamps in a private SharedPreferences file, under
 * string keys built by the static key methods. Most keys join a prefix, the quest id, a dash and a
 * user id, so each user keeps separate start, finish, result-shown and identifier entries for the
 * same quest; the one-argument key methods read the user id from UserPreferences at call time.
 * Instance methods read and write single keys, while the static bindQuestsToUser and saveSyncData
 * rewrite many keys in one editor. Description flags are per quest only, and the hint flag is a
 * single global key.
 */
package pl.wm.coreguide.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

import pl.wm.database.quests;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;

public class QuestPreferences {

    /**
     * Name of the preferences file; every instance opened with it shares the same stored data.
     */
    protected final static String QUEST_DATA = "quest_data";

    protected final static String KEY_START_TIME = "start_time";
    protected final static String KEY_FINISH_TIME = "stop_time";
    protected final static String KEY_RESULT_SHOWN = "result_shown";
    protected final static String KEY_USER_IDENTIFIER = "user_id";

    protected final static String KEY_DESCRIPTION_SHOWN = "description_shown";

    protected final static String KEY_HINT_SHOWN = "hint_shown";

    private final SharedPreferences sharedpreferences;

    public QuestPreferences(Context context) {
        sharedpreferences = context.getSharedPreferences(QUEST_DATA, Context.MODE_PRIVATE);
    }

    /**
     * Builds the start key for the current user, e.g. quest 5 and user 12 give "start_time5-12";
     * the key changes whenever the current user id changes, so data written for one user is not
     * visible to another.
     */
    public static String getStartKey(final long quest_id) {
        final long user_id = UserPreferences.getInstance().getId();
        return KEY_START_TIME + quest_id + "-" + user_id;
    }

    /**
     * Same key with an explicit user id; with user -1 the dash doubles, e.g. "start_time5--1".
     */
    public static String getStartKey(final long quest_id, final long user_id) {
        return KEY_START_TIME + quest_id + "-" + user_id;
    }

    public static String getFinishKey(final long quest_id) {
        final long user_id = UserPreferences.getInstance().getId();
        return KEY_FINISH_TIME + quest_id + "-" + user_id;
    }

    public static String getFinishKey(final long quest_id, final long user_id) {
        return KEY_FINISH_TIME + quest_id + "-" + user_id;
    }

    public static String getResultShownKey(final long quest_id) {
        final long user_id = UserPreferences.getInstance().getId();
        return KEY_RESULT_SHOWN + quest_id + "-" + user_id;
    }

    public static String getResultShownKey(final long quest_id, final long user_id) {
        return KEY_RESULT_SHOWN + quest_id + "-" + user_id;
    }


    public static String getUserIdentifierKey(final long quest_id) {
        final long user_id = UserPreferences.getInstance().getId();
        return KEY_USER_IDENTIFIER + quest_id + "-" + user_id;
    }

    public static String getUserIdentifierKey(final long quest_id, final long user_id) {
        return KEY_USER_IDENTIFIER + quest_id + "-" + user_id;
    }

    /**
     * Holds no user id, so the description flag is shared by all users and is not cleared by
     * resetQuestData.
     */
    public static String getDescriptionShownKey(final long quest_id) {
        return KEY_DESCRIPTION_SHOWN + quest_id;
    }

    /**
     * One key for all quests and users.
     */
    public static String getHintShownKey() {
        return KEY_HINT_SHOWN;
    }

    public boolean hasStarted(final long quest_id) {
        return sharedpreferences.contains(getStartKey(quest_id));
    }

    /**
     * Returns the current time when no start is stored, so callers should check hasStarted first
     * to tell an unstarted quest from one started just now.
     */
    public long getStartTime(final long quest_id) {
        return sharedpreferences.getLong(getStartKey(quest_id), System.currentTimeMillis());
    }

    /**
     * Writes only on the first call; later calls keep the original start time.
     */
    public void setStartTime(final long quest_id) {
        if (!hasStarted(quest_id))
            sharedpreferences.edit().putLong(getStartKey(quest_id), System.currentTimeMillis()).apply();
    }

    public boolean hasFinished(final long quest_id) {
        return sharedpreferences.contains(getFinishKey(quest_id));
    }

    public long getFinishTime(final long quest_id) {
        return sharedpreferences.getLong(getFinishKey(quest_id), System.currentTimeMillis());
    }

    public void setFinishTime(final long quest_id) {
        if (!hasFinished(quest_id))
            sharedpreferences.edit().putLong(getFinishKey(quest_id), System.currentTimeMillis()).apply();
    }

    public boolean wasResultShown(final long quest_id) {
        return sharedpreferences.getBoolean(getResultShownKey(quest_id), false);
    }

    public void setResultShown(final long quest_id) {
        sharedpreferences.edit().putBoolean(getResultShownKey(quest_id), true).apply();
    }


    public boolean hasUserIdentifier(final long quest_id) {
        return sharedpreferences.contains(getUserIdentifierKey(quest_id));
    }

    /**
     * Returns -1 when no identifier is stored for the current user.
     */
    public long getUserIdentifier(final long quest_id) {
        return sharedpreferences.getLong(getUserIdentifierKey(quest_id), -1);
    }

    /**
     * Always overwrites the stored identifier and returns true if one was already present before
     * this call.
     */
    public boolean setUserIdentifier(final long quest_id, final long identifier) {
        boolean res = sharedpreferences.contains(getUserIdentifierKey(quest_id));
        sharedpreferences.edit().putLong(getUserIdentifierKey(quest_id), identifier).apply();
        return res;
    }


    public boolean wasDescriptionShown(final long quest_id) {
        return sharedpreferences.getBoolean(getDescriptionShownKey(quest_id), false);
    }

    public void setDescriptionShown(final long quest_id) {
        sharedpreferences.edit().putBoolean(getDescriptionShownKey(quest_id), true).apply();
    }


    public boolean wasHintShown() {
        return sharedpreferences.getBoolean(getHintShownKey(), false);
    }

    public void setHintShown() {
        sharedpreferences.edit().putBoolean(getHintShownKey(), true).apply();
    }


    /**
     * Removes only the current user's four per-user keys; the description and hint flags stay.
     */
    public void resetQuestData(final long quest_id) {
        sharedpreferences.edit()
                .remove(getStartKey(quest_id))
                .remove(getFinishKey(quest_id))
                .remove(getResultShownKey(quest_id))
                .remove(getUserIdentifierKey(quest_id)).apply();
    }


    /**
     * Moves quest data stored under user id -1 to user_id. It runs only for a non-null id other
     * than -1, and does nothing when user_id already has any of the four keys for any quest from
     * MObjects.getAllQuests(true), so existing data for that user is not overwritten. Each -1
     * entry found is copied to the user's key and removed in the same editor, applied once at the
     * end.
     */
    public static void bindQuestsToUser(final Context context, final Long user_id) {
        if (user_id != null && user_id != -1) {
            QuestPreferences questPreferences = new QuestPreferences(context);
            Map<String, ?> all = questPreferences.sharedpreferences.getAll();  // to check if preferences data exist for a quest

            // Skip binding when the user already has own quest data
            boolean found = false;
            for (quests quest : MObjects.getAllQuests(true)) {
                if(all.containsKey(getStartKey(quest.getId(), user_id)) ||
                        all.containsKey(getFinishKey(quest.getId(), user_id)) ||
                        all.containsKey(getResultShownKey(quest.getId(), user_id)) ||
                        all.containsKey(getUserIdentifierKey(quest.getId(), user_id))) {
                    found = true;
                    break;
                }
            }
            if (found)
                return;

            final SharedPreferences.Editor editor = questPreferences.sharedpreferences.edit();
            for (quests quest : MObjects.getAllQuests(true)) {
                // The fallback values given to getLong and getBoolean here are not reached,
                // because each copy runs only after the snapshot shows the -1 key exists and the
                // editor is not applied until the loop ends.
                if (all.containsKey(getStartKey(quest.getId(), -1))) {
                    editor
                            .putLong(getStartKey(quest.getId(), user_id), questPreferences.sharedpreferences.getLong(getStartKey(quest.getId(), -1), System.currentTimeMillis()))
                            .remove(getStartKey(quest.getId(), -1));
                }
                if (all.containsKey(getFinishKey(quest.getId(), -1))) {
                    editor
                            .putLong(getFinishKey(quest.getId(), user_id), questPreferences.sharedpreferences.getLong(getFinishKey(quest.getId(), -1), System.currentTimeMillis()))
                            .remove(getFinishKey(quest.getId(), -1));
                }
                if (all.containsKey(getResultShownKey(quest.getId(), -1))) {
                    editor
                            .putBoolean(getResultShownKey(quest.getId(), user_id), questPreferences.sharedpreferences.getBoolean(getResultShownKey(quest.getId(), -1), false))
                            .remove(getResultShownKey(quest.getId(), -1));
                }
                if (all.containsKey(getUserIdentifierKey(quest.getId(), -1))) {
                    editor
                            .putLong(getUserIdentifierKey(quest.getId(), user_id), questPreferences.sharedpreferences.getLong(getUserIdentifierKey(quest.getId(), -1), System.currentTimeMillis()))
                            .remove(getUserIdentifierKey(quest.getId(), -1));
                }
            }
            editor.apply();
        }
    }

    /**
     * Replaces the per-user state of each quest in data with server values, skipping a null or -1
     * user_id. Result-shown and identifier keys are removed for each listed quest and not written
     * back; quests missing from the list keep their stored values.
     */
    public static void saveSyncData(final Context context, final Long user_id, final List<MQuestsSync.QuestResponse> data) {
        if (user_id != null && user_id != -1) {
            QuestPreferences questPreferences = new QuestPreferences(context);

            final SharedPreferences.Editor editor = questPreferences.sharedpreferences.edit();
            for (MQuestsSync.QuestResponse questData : data) {
                // Clears user_id's keys for the quest in the same editor, before the values below
                // are written.
                editor.remove(getStartKey(questData.quest_id, user_id))
                        .remove(getFinishKey(questData.quest_id, user_id))
                        .remove(getResultShownKey(questData.quest_id, user_id))
                        .remove(getUserIdentifierKey(questData.quest_id, user_id));
                if (questData.startTime != null) {
                    // Server times are in seconds and stored in milliseconds, e.g. startTime 1500
                    // is stored as 1500000.
                    editor.putLong(getStartKey(questData.quest_id, user_id), questData.startTime * 1000L);
                    // A finish time is kept only with a start time and only if it is not earlier,
                    // e.g. start 100 and end 90 leave the quest started but unfinished.
                    if (questData.endTime != null && questData.endTime >= questData.startTime) {
                        editor.putLong(getFinishKey(questData.quest_id, user_id), questData.endTime * 1000L);
                    }
                }
            }
            editor.apply();
        }
    }

}
