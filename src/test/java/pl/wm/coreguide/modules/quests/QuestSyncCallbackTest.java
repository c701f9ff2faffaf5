/*
 * Feeds a server sync of two quests through QuestSyncCallback.onMSuccess and reads them back
 * through a fresh QuestPreferences. A user is signed in first, and getContext is overridden so the
 * callback gets the Robolectric context.
 */
package pl.wm.coreguide.modules.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.wm.coreguide.data.QuestPreferences;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a rule test: none of the app's start
public class QuestSyncCallbackTest {

    /**
     * Builds one server entry; start and end are in seconds and either may be null.
     */
    private static MQuestsSync.QuestResponse quest(long id, Long start, Long end) {
        MQuestsSync.QuestResponse response = new MQuestsSync.QuestResponse();
        response.quest_id = id;
        response.startTime = start;
        response.endTime = end;
        return response;
    }

    @Test
    public void syncedTimesAreStoredAsQuestPreferencesReadsThem() {
        final Context context = RuntimeEnvironment.getApplication();
        UserPreferences.init(context);
        // The user must be set before the sync runs, because the times are saved under the
        // signed-in user.
        UserPreferences.getInstance().setUser(5, "Ann", "ann@example.org", "t");

        MQuestsSync sync = new MQuestsSync();
        // Quest 1 has both times, and quest 2 has a start but a null end.
        sync.questsList = Arrays.asList(quest(1, 1500L, 1600L), quest(2, 2000L, null));
        new QuestSyncCallback<MQuestsSync>() {
            @Override
            protected Context getContext() {
                return context;
            }
        }.onMSuccess(sync);

        // Seconds from the server, milliseconds in the preferences of the signed-in user.
        QuestPreferences preferences = new QuestPreferences(context);
        assertTrue(preferences.hasFinished(1));
        // 1500 seconds times 1000 gives 1500000 milliseconds.
        assertEquals(1500000L, preferences.getStartTime(1));
        assertEquals(1600000L, preferences.getFinishTime(1));
        assertTrue(preferences.hasStarted(2));
        // A null end leaves quest 2 started but not finished.
        assertFalse(preferences.hasFinished(2));
        // Quest 3 was not in the sync, so it reads as never started.
        assertFalse(preferences.hasStarted(3));
    }
}
