package pl.wm.coreguide.modules.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import pl.wm.coreguide.data.QuestPreferences;
import pl.wm.database.quests;
import pl.wm.database.quests_badges;
import pl.wm.database.quests_points;
import pl.wm.event_demo.AppTest;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;

/** The quest rules on the shipped Old Town quest: unlocking a point, scoring, the quest's time. */
public class QuestHelperTest extends AppTest {

    private static QuestHelper helper(boolean testMode) {
        QuestHelper helper = new QuestHelper();
        helper.init(RuntimeEnvironment.getApplication(), testMode);
        return helper;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void pointUnlocksWithinItsRadiusAndOnlyWithItsOwnCode() {
        QuestHelper helper = helper(false);
        quests_points square = MObjects.getQuestPoint(1);
        assertFalse(helper.isLocationUnlocked(square));
        // 0.0004 degrees of latitude are about 44 m, 0.0005 about 56 m; the point's radius is 50 m
        helper.onLocationChanged(at(52.2301, 21.0122));
        assertTrue(helper.isQuestPointUnlocked(square));
        helper.onLocationChanged(at(52.2302, 21.0122));
        assertFalse(helper.isQuestPointUnlocked(square));
        assertTrue(helper(true).isQuestPointUnlocked(square));

        // The castle also needs its code: near it, a scan of another code leaves it locked
        quests_points castle = MObjects.getQuestPoint(2);
        helper.onLocationChanged(at(52.2320, 21.0140));
        UserDatabaseObjects.saveQr(quests_points.getHash("WM-QUEST-1-POINT-3"));
        assertFalse(helper.isQuestPointUnlocked(castle));
        UserDatabaseObjects.saveQr(quests_points.getHash("WM-QUEST-1-POINT-2"));
        assertTrue(helper.isQuestPointUnlocked(castle));
    }

    @Test
    public void onlyRightAnswersAtTheFirstTryScore() {
        QuestHelper helper = helper(false);
        quests quest = MObjects.getQuest(1);
        // Wrong, then right: the point is done but scores nothing
        MObjects.getQuestQuestion(1).saveAnswer(2);
        MObjects.getQuestQuestion(1).saveAnswer(1);
        assertTrue(MObjects.getQuestPoint(1).isCompleted());
        assertEquals(0, UserDatabaseObjects.getScore(MObjects.getQuestPoint(1)));
        // The blank filled right at once scores its 10
        MObjects.getQuestQuestion(2).saveAnswer(4, "Sigismund");
        assertEquals(10, UserDatabaseObjects.getScore(MObjects.getQuestPoint(2)));
        assertEquals("28%", helper.getPercentageSpan(quest).toString());
        assertEquals("2/3", helper.getPointsSpan(quest).toString());
    }

    @Test
    public void questTimeRunsFromItsStartAndDecidesTheTimeBadge() {
        QuestHelper helper = helper(false);
        quests quest = MObjects.getQuest(1);
        quests_badges sprinter = quest.getQuests_badgesList().get(2);
        assertEquals("Sprinter", sprinter.getName());
        assertEquals("0:00:00", helper.getTimeSpan(quest).toString());

        // Started 61 minutes ago, as a sync from the server stores it for the signed-in user; a
        // new start keeps it
        UserPreferences.getInstance().setUser(5, "Ann", "ann@guide.example", "t");
        MQuestsSync.QuestResponse started = new MQuestsSync.QuestResponse();
        started.quest_id = 1;
        started.startTime = System.currentTimeMillis() / 1000 - 61 * 60;
        QuestPreferences.saveSyncData(RuntimeEnvironment.getApplication(), UserPreferences.getInstance().getId(),
                Collections.singletonList(started));
        helper.setStartTime(1);
        assertEquals(started.startTime * 1000, helper.getStartTime(1));
        assertTrue(helper.getTimeSpan(quest).toString().startsWith("1:01:0"));

        // Finished now: past the hour the badge allows
        helper.setFinishTime(1);
        assertFalse(sprinter.isReceived(30, 35, helper.getFinishTime(1) - helper.getStartTime(1)));
        assertTrue(sprinter.isReceived(30, 35, 3600 * 1000));
    }
}
