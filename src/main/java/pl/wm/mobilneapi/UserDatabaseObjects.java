package pl.wm.mobilneapi;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.lists_elements;
import pl.wm.database.quests;
import pl.wm.database.quests_answers;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;
import pl.wm.localdatabase.DaoMaster;
import pl.wm.localdatabase.DaoSession;
import pl.wm.localdatabase.favourites;
import pl.wm.localdatabase.favouritesDao;
import pl.wm.localdatabase.local_comments;
import pl.wm.localdatabase.local_commentsDao;
import pl.wm.localdatabase.scanned;
import pl.wm.localdatabase.scannedDao;
import pl.wm.localdatabase.user_answers;
import pl.wm.localdatabase.user_answersDao;
import pl.wm.localdatabase.votesDao;
import pl.wm.localdatabase.weather_day;
import pl.wm.localdatabase.weather_dayDao;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;

/**
 * The user's own data in the local database: unsent comments, favourites, votes, quest answers
 * and scanned codes, and the weather cache. Quest answers belong to the signed-in user, or to -1
 * before anybody signs in.
 */
public final class UserDatabaseObjects {

    public static final String DB_NAME = "user_local.sqlite";

    private static DaoMaster.DevOpenHelper openHelper;
    private static DaoSession daoSession;

    private UserDatabaseObjects() {
    }

    /** Opens the local database (again, closing the one opened before). */
    public static synchronized void init(Context context) {
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
        daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            throw new IllegalStateException("UserDatabaseObjects.init(Context) has not been called");
        }
        return daoSession;
    }

    private static long userId() {
        return UserPreferences.getInstance().getId();
    }

    // unsent comments: ids of 0 and below

    /** The lowest local comment id, 0 or negative; a new one takes getLowestId() - 1. */
    public static long getLowestId() {
        local_comments lowest = getDaoSession().getLocal_commentsDao().queryBuilder()
                .orderAsc(local_commentsDao.Properties.Id).limit(1).unique();
        return lowest == null ? 0 : Math.min(0, lowest.getId());
    }

    public static void addComment(local_comments comment) {
        getDaoSession().getLocal_commentsDao().insertOrReplace(comment);
    }

    public static local_comments getComment(long id) {
        return getDaoSession().getLocal_commentsDao().load(id);
    }

    public static List<local_comments> getComments(String module, long itemId) {
        return getDaoSession().getLocal_commentsDao().queryBuilder()
                .where(local_commentsDao.Properties.Module.eq(module), local_commentsDao.Properties.Item_id.eq(itemId))
                .list();
    }

    // favourites

    public static boolean isFavourite(String module, long itemId) {
        return favourite(module, itemId) != null;
    }

    public static void setFavourite(boolean favourite, String module, long itemId) {
        favourites row = favourite(module, itemId);
        if (favourite && row == null) {
            getDaoSession().getFavouritesDao().insert(new favourites(null, module, itemId));
        } else if (!favourite && row != null) {
            getDaoSession().getFavouritesDao().delete(row);
        }
    }

    public static List<favourites> getAllFavourites(String module) {
        return getDaoSession().getFavouritesDao().queryBuilder()
                .where(favouritesDao.Properties.Module.eq(module)).list();
    }

    private static favourites favourite(String module, long itemId) {
        return getDaoSession().getFavouritesDao().queryBuilder()
                .where(favouritesDao.Properties.Module.eq(module), favouritesDao.Properties.Item_id.eq(itemId))
                .limit(1).unique();
    }

    // votes

    /** True if the user voted for any element of the element's list. */
    public static boolean hasUserVoted(long userId, lists_elements element) {
        return getDaoSession().getVotesDao().queryBuilder()
                .where(votesDao.Properties.Appuser_id.eq(userId), votesDao.Properties.List_id.eq(element.getList_id()))
                .count() > 0;
    }

    public static boolean hasUserVotedForThis(long userId, lists_elements element) {
        return getDaoSession().getVotesDao().queryBuilder()
                .where(votesDao.Properties.Appuser_id.eq(userId), votesDao.Properties.List_element_id.eq(element.getId()))
                .count() > 0;
    }

    // quests

    /** Gives the answers stored before sign-in (user -1) to the user. */
    public static void bindQuestsToUser(long userId) {
        List<user_answers> answers = getDaoSession().getUser_answersDao().queryBuilder()
                .where(user_answersDao.Properties.User_id.eq(-1L)).list();
        for (user_answers answer : answers) {
            answer.setUser_id(userId);
        }
        getDaoSession().getUser_answersDao().updateInTx(answers);
    }

    /** Deletes the user's answers and the scanned codes of every point of the quest. */
    public static void resetQuestData(quests quest) {
        List<Long> answerIds = new ArrayList<>();
        for (quests_points point : quest.getQuests_pointsList()) {
            for (quests_questions question : point.getQuests_questionsList()) {
                answerIds.addAll(answerIds(question));
            }
            for (scanned code : getDaoSession().getScannedDao().loadAll()) {
                if (point.equalsQR(code.getResult())) {
                    getDaoSession().getScannedDao().delete(code);
                }
            }
        }
        getDaoSession().getUser_answersDao().queryBuilder()
                .where(user_answersDao.Properties.User_id.eq(userId()), user_answersDao.Properties.Quest_answer_id.in(answerIds))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDaoSession().clear();
    }

    public static void saveQr(String hash) {
        if (getDaoSession().getScannedDao().queryBuilder().where(scannedDao.Properties.Result.eq(hash)).count() == 0) {
            getDaoSession().getScannedDao().insert(new scanned(null, hash));
        }
    }

    /**
     * Stores the user's answer: a chosen answer of a select question, or the text typed into one
     * blank (answer) of a fill question. Only the first answer to a question, or to a blank, is a
     * first try, and only correct first tries score.
     */
    public static void saveAnswer(quests_questions question, long questAnswerId, String extras) {
        boolean firstTry = question.isFillType() ? getAnswer(questAnswerId) == null : !isAnswered(question);
        getDaoSession().getUser_answersDao().insert(new user_answers(null, userId(), questAnswerId, firstTry, extras));
    }

    /** A select question is answered by any answer, a fill question once every blank is. */
    public static boolean isAnswered(quests_questions question) {
        List<Long> ids = answerIds(question);
        List<user_answers> given = answers(ids);
        if (!question.isFillType()) {
            return !given.isEmpty();
        }
        for (user_answers answer : given) {
            ids.remove(answer.getQuest_answer_id());
        }
        return ids.isEmpty();
    }

    public static boolean allAnswered(quests_points point) {
        for (quests_questions question : point.getQuests_questionsList()) {
            if (!isAnswered(question)) {
                return false;
            }
        }
        return true;
    }

    /** The sum of the scores of the user's correct first-try answers to the point's questions. */
    public static int getScore(quests_points point) {
        int score = 0;
        for (quests_questions question : point.getQuests_questionsList()) {
            for (user_answers answer : answers(answerIds(question))) {
                quests_answers questAnswer = MObjects.getQuestAnswer(answer.getQuest_answer_id());
                if (Boolean.TRUE.equals(answer.getFirst_try()) && questAnswer.isAnsweredCorrectly()
                        && questAnswer.getScore() != null) {
                    score += questAnswer.getScore();
                }
            }
        }
        return score;
    }

    public static user_answers getAnswer(long questAnswerId) {
        return getDaoSession().getUser_answersDao().queryBuilder()
                .where(user_answersDao.Properties.User_id.eq(userId()), user_answersDao.Properties.Quest_answer_id.eq(questAnswerId))
                .limit(1).unique();
    }

    private static List<user_answers> answers(List<Long> questAnswerIds) {
        return getDaoSession().getUser_answersDao().queryBuilder()
                .where(user_answersDao.Properties.User_id.eq(userId()),
                        user_answersDao.Properties.Quest_answer_id.in(questAnswerIds))
                .list();
    }

    private static List<Long> answerIds(quests_questions question) {
        List<Long> ids = new ArrayList<>();
        for (quests_answers answer : question.getQuests_answersList()) {
            ids.add(answer.getId());
        }
        return ids;
    }

    // weather cache

    /** Cached forecast rows for exactly this position, by date. */
    public static List<weather_day> getWeatherDays(LatLng location) {
        return getDaoSession().getWeather_dayDao().queryBuilder()
                .where(weather_dayDao.Properties.Latitude.eq(location.latitude),
                        weather_dayDao.Properties.Longitude.eq(location.longitude))
                .orderAsc(weather_dayDao.Properties.WeatherDate).list();
    }
}
