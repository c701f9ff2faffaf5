package pl.wm.coreguide.modules.quests;

import android.content.Context;
import android.location.Location;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.wm.coreguide.data.QuestPreferences;
import pl.wm.database.quests;
import pl.wm.database.quests_answers;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;
import pl.wm.localdatabase.scannedDao;
import pl.wm.localdatabase.user_answers;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsPoints;

/**
 * The quest rules shared by the quest screens (one instance, injected): progress times through
 * QuestPreferences, the user's last position, when a point unlocks, the texts of the results and
 * the progress sent to the server. In test mode every point is unlocked.
 */
public class QuestHelper {

    public Location currentLocation;

    private QuestPreferences preferences;
    private boolean testMode;
    private final List<QuestLocationChanged> callbacks = new ArrayList<>();

    public void init(Context context, boolean testMode) {
        this.preferences = new QuestPreferences(context);
        this.testMode = testMode;
    }

    // region progress (QuestPreferences)

    public boolean hasStarted(long questId) {
        return preferences.hasStarted(questId);
    }

    public long getStartTime(long questId) {
        return preferences.getStartTime(questId);
    }

    public void setStartTime(long questId) {
        preferences.setStartTime(questId);
    }

    public boolean hasFinished(long questId) {
        return preferences.hasFinished(questId);
    }

    public long getFinishTime(long questId) {
        return preferences.getFinishTime(questId);
    }

    public void setFinishTime(long questId) {
        preferences.setFinishTime(questId);
    }

    public boolean wasResultShown(long questId) {
        return preferences.wasResultShown(questId);
    }

    public void setResultShown(long questId) {
        preferences.setResultShown(questId);
    }

    public boolean hasUserIdentifier(long questId) {
        return preferences.hasUserIdentifier(questId);
    }

    public long getUserIdentifier(long questId) {
        return preferences.getUserIdentifier(questId);
    }

    public boolean setUserIdentifier(long questId, long identifier) {
        return preferences.setUserIdentifier(questId, identifier);
    }

    public boolean wasDescriptionShown(long questId) {
        return preferences.wasDescriptionShown(questId);
    }

    public void setDescriptionShown(long questId) {
        preferences.setDescriptionShown(questId);
    }

    public boolean wasHintShown() {
        return preferences.wasHintShown();
    }

    public void setHintShown() {
        preferences.setHintShown();
    }

    public void resetQuestData(long questId) {
        preferences.resetQuestData(questId);
    }

    // endregion

    // region location

    /**
     * Keeps the position and passes it to every registered screen.
     */
    public void onLocationChanged(Location location) {
        currentLocation = location;
        for (QuestLocationChanged callback : new ArrayList<>(callbacks)) {
            callback.onLocationChanged(location);
        }
    }

    public void registerCallback(QuestLocationChanged callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(QuestLocationChanged callback) {
        callbacks.remove(callback);
    }

    // endregion

    // region unlock rules

    /**
     * A point opens when the user is near it and has scanned its code (where it has one); a point
     * already completed stays open.
     */
    public boolean isQuestPointUnlocked(quests_points point) {
        return point.isCompleted() || (isLocationUnlocked(point) && isQrUnlocked(point));
    }

    /**
     * Near means within the point's delta metres of the last known position.
     */
    public boolean isLocationUnlocked(quests_points point) {
        if (testMode) {
            return true;
        }
        return currentLocation != null && point.getDistanceFromLocation(
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())) <= point.getDelta();
    }

    public boolean isQrUnlocked(quests_points point) {
        if (testMode || !point.isQrRequired()) {
            return true;
        }
        return UserDatabaseObjects.getDaoSession().getScannedDao().queryBuilder()
                .where(scannedDao.Properties.Result.eq(quests_points.getHash(point.getQrdata()))).count() > 0;
    }

    /**
     * The best score a point gives: the sum of its questions' best scores.
     */
    public static int getMaxPointScore(quests_points point) {
        int score = 0;
        for (quests_questions question : point.getQuests_questionsList()) {
            score += question.getHighestScore();
        }
        return score;
    }

    // endregion

    // region texts

    /**
     * "completed/all" points, the completed count enlarged.
     */
    public SpannableString getPointsSpan(quests quest) {
        int completed = 0;
        List<quests_points> points = quest.getPointsList();
        for (quests_points point : points) {
            if (point.isCompleted()) {
                completed++;
            }
        }
        String text = completed + "/" + points.size();
        SpannableString span = new SpannableString(text);
        span.setSpan(new RelativeSizeSpan(1.5f), 0, text.indexOf("/"), 0);
        return span;
    }

    /**
     * The score as a share of the best possible score, e.g. "77%" for 7 of 9, the number enlarged.
     */
    public SpannableString getPercentageSpan(quests quest) {
        int score = 0;
        int maxScore = 0;
        for (quests_points point : quest.getPointsList()) {
            score += UserDatabaseObjects.getScore(point);
            maxScore += getMaxPointScore(point);
        }
        // With no score possible, NaN casts to 0.
        String text = (int) (((float) score / maxScore) * 100) + "%";
        SpannableString span = new SpannableString(text);
        span.setSpan(new RelativeSizeSpan(1.5f), 0, text.indexOf("%"), 0);
        return span;
    }

    /**
     * The time spent on the quest: 0 before the start, up to the finish once finished, up to now
     * otherwise.
     */
    public SpannableString getTimeSpan(quests quest) {
        long questId = quest.getId();
        long time = 0;
        if (hasStarted(questId)) {
            time = (hasFinished(questId) ? getFinishTime(questId) : System.currentTimeMillis()) - getStartTime(questId);
        }
        return getTimeSpan(time);
    }

    /**
     * Milliseconds as "h:mm:ss", enlarged; e.g. 3909000 gives "1:05:09".
     */
    public SpannableString getTimeSpan(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        String text = String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        SpannableString span = new SpannableString(text);
        span.setSpan(new RelativeSizeSpan(1.5f), 0, text.length(), 0);
        return span;
    }

    // endregion

    /**
     * The user's progress in the quest for the server: times in seconds, the completed points and
     * every answer given, as scoring only when right at the first try (as getScore counts it).
     */
    public MQuestsPoints generateSyncData(quests quest) {
        long questId = quest.getId();
        Long start = hasStarted(questId) ? getStartTime(questId) / 1000 : null;
        Long end = hasFinished(questId) ? getFinishTime(questId) / 1000 : null;
        List<Long> points = new ArrayList<>();
        List<MQuestsPoints.Answer> answers = new ArrayList<>();
        for (quests_points point : quest.getPointsList()) {
            if (point.isCompleted()) {
                points.add(point.getId());
            }
            for (quests_questions question : point.getQuests_questionsList()) {
                for (quests_answers answer : question.getQuests_answersList()) {
                    user_answers given = UserDatabaseObjects.getAnswer(answer.getId());
                    if (given != null) {
                        answers.add(new MQuestsPoints.Answer(answer.getId(), Boolean.TRUE.equals(given.getFirst_try()) && answer.isAnsweredCorrectly()));
                    }
                }
            }
        }
        return new MQuestsPoints(questId, start, end, points, answers);
    }
}
