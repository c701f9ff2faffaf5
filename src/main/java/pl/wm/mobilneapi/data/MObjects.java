/*
 * Static access to the content database, shared by the whole app. init builds the Configuration,
 * lets DatabaseHelper install or keep the database file, opens that file and wraps it in a
 * greenDAO session that every query method uses. Query helpers build greenDAO QueryBuilders and
 * drop inactive or deleted rows through validObjects, validTrails and notSet. Most object lists
 * are then reordered using ProximityManager's best fix. The marker helpers turn rows with
 * coordinates into map MarkerOptions.
 */
package pl.wm.mobilneapi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import pl.wm.database.DaoMaster;
import pl.wm.database.DaoSession;
import pl.wm.database.apps;
import pl.wm.database.apps_settings;
import pl.wm.database.apps_settingsDao;
import pl.wm.database.events_program;
import pl.wm.database.events_programDao;
import pl.wm.database.geo_community;
import pl.wm.database.objects;
import pl.wm.database.objectsDao;
import pl.wm.database.objects_category;
import pl.wm.database.objects_categoryDao;
import pl.wm.database.quests;
import pl.wm.database.questsDao;
import pl.wm.database.quests_answers;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;
import pl.wm.database.trails;
import pl.wm.database.trailsDao;
import pl.wm.database.trails_points;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.DatabaseHelper;
import pl.wm.mobilneapi.data.managers.ProximityManager;

/**
 * Queries over the content database. init(Context) installs the shipped content when needed and
 * opens the session; call it again after a newer database file was put in place. Lists returned
 * are new mutable lists; single getters return null when the row is absent.
 */
public class MObjects {

    /**
     * Replaced only by init, together with database and daoSession.
     */
    private static Configuration configuration;
    /**
     * Kept so that the next init can close the previous file once the new one is open.
     */
    private static SQLiteDatabase database;
    private static DaoSession daoSession;

    public static synchronized void init(Context context) {
        Configuration conf = new Configuration.Builder(context).create();
        // The new database is opened before the old one is closed and before any field changes. If
        // the install or the open throws, the previous session stays in use.
        SQLiteDatabase db = new DatabaseHelper(conf).open();
        if (database != null) {
            database.close();
        }
        database = db;
        daoSession = new DaoMaster(db).newSession();
        configuration = conf;
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            throw new IllegalStateException("MObjects.init(Context) has not been called");
        }
        return daoSession;
    }

    /**
     * Lazy variant for callers that hold a Context: it runs init on first use instead of throwing.
     */
    protected static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            init(context);
        }
        return daoSession;
    }

    public static Configuration getConfiguration() {
        // Called only for its check, so a call before init throws IllegalStateException instead of
        // returning null.
        getDaoSession();
        return configuration;
    }

    /** Value of a named apps_settings row of this app, or null. */
    protected static String getSetting(String name) {
        // The configuration field can be read directly here because getDaoSession has already
        // thrown if init never ran.
        apps_settings setting = getDaoSession().getApps_settingsDao().queryBuilder()
                .where(apps_settingsDao.Properties.App_id.eq(configuration.getAppId()),
                        apps_settingsDao.Properties.Name.eq(name))
                .limit(1).unique();
        return setting == null ? null : setting.getValue();
    }

    /** A flag column that is 0 or not set. */
    protected static <T> WhereCondition notSet(QueryBuilder<T> qb, Property property) {
        // Both branches are needed: a SQL comparison with NULL is never true, so eq(0) alone would
        // drop rows whose flag is NULL.
        return qb.or(property.isNull(), property.eq(0));
    }

    public static apps getApp() {
        // The int id is cast to long so that it boxes to the Long key that load takes.
        return getDaoSession().getAppsDao().load((long) getConfiguration().getAppId());
    }

    public static int getHomeColumnsCount() {
        String value = getSetting("home_columns");
        // Uses 3 columns when the setting is absent. A value that is not a number throws
        // NumberFormatException.
        return value == null ? 3 : Integer.parseInt(value);
    }

    // objects

    public static objects getObject(long id) {
        return getDaoSession().getObjectsDao().load(id);
    }

    private static QueryBuilder<objects> validObjects() {
        QueryBuilder<objects> qb = getDaoSession().getObjectsDao().queryBuilder();
        // Only rows with Active exactly 1 and Deleted 0 or NULL pass. Name order is the base
        // order, which the lists that skip nearestFirst keep.
        return qb.where(objectsDao.Properties.Active.eq(1), notSet(qb, objectsDao.Properties.Deleted))
                .orderAsc(objectsDao.Properties.Name);
    }

    /** The lists the map and its list show: nearest to the current location first (by name without a fix). */
    private static List<objects> nearestFirst(QueryBuilder<objects> qb) {
        return objects.sortByDistance(qb.list(), ProximityManager.getCurentBestLocation());
    }

    public static List<objects> getAllObjects() {
        return nearestFirst(validObjects());
    }

    public static List<objects> getAllObjectsIn(List<Long> ids) {
        // Unlike the other object list getters here, this one keeps name order and is not sorted
        // by distance.
        return validObjects().where(objectsDao.Properties.Id.in(ids)).list();
    }

    public static List<objects> getAllPriorityObjects() {
        // A priority object has Priority above 0. Rows with NULL Priority are left out, because gt
        // never matches NULL.
        return nearestFirst(validObjects().where(objectsDao.Properties.Priority.gt(0)));
    }

    /** Only the objects filed directly in the category. */
    public static List<objects> getAllObjectsByCategory(long categoryId) {
        return validObjects().where(objectsDao.Properties.Category_id.eq(categoryId)).list();
    }

    /** The objects of the category and of its subcategories (all levels when recursive). */
    public static List<objects> getAllObjectsFromSubcategories(long categoryId, boolean recursive) {
        // The category itself is added first so that its own objects are included. For example,
        // category 5 with subcategories 7 and 9 queries Category_id IN (5, 7, 9).
        List<Long> ids = new ArrayList<>();
        ids.add(categoryId);
        // homeOnly is false here, so every subcategory counts, not only the home ones.
        for (objects_category category : getCategoriesUnder(categoryId, recursive, false)) {
            ids.add(category.getId());
        }
        return getAllObjectsInCategories(ids);
    }

    public static List<objects> getAllObjectsInCategories(List<Long> categoryIds) {
        return nearestFirst(validObjects().where(objectsDao.Properties.Category_id.in(categoryIds)));
    }

    public static List<objects> getAllCommunityObjectsInCategories(long communityId, List<Long> categoryIds) {
        return nearestFirst(validObjects().where(objectsDao.Properties.Community_id.eq(communityId),
                objectsDao.Properties.Category_id.in(categoryIds)));
    }

    public static List<objects> getCommunityObjects(long communityId) {
        return nearestFirst(validObjects().where(objectsDao.Properties.Community_id.eq(communityId)));
    }

    /**
     * Categories below parentId (0 = the root, whose children have parent 0 or none): the direct
     * children, or every level when recursive; with homeOnly only those marked home.
     */
    protected static List<objects_category> getCategoriesUnder(long parentId, boolean recursive, boolean homeOnly) {
        QueryBuilder<objects_category> qb = getDaoSession().getObjects_categoryDao().queryBuilder();
        // Root children are matched with notSet because their Parent may be 0 or NULL.
        if (parentId == 0) {
            qb.where(notSet(qb, objects_categoryDao.Properties.Parent));
        } else {
            qb.where(objects_categoryDao.Properties.Parent.eq(parentId));
        }
        // homeOnly is passed down the recursion, so a category not marked home also hides any home
        // categories below it.
        if (homeOnly) {
            qb.where(objects_categoryDao.Properties.Home.eq(1));
        }
        // Each level is ordered by Order, and descendants are appended after the whole level. For
        // children A and B the result is A, B, then A's subtree, then B's subtree.
        List<objects_category> result = qb.orderAsc(objects_categoryDao.Properties.Order).list();
        if (recursive) {
            // The loop runs over a copy because addAll grows result inside it, and changing a list
            // while a for-each loop walks it fails.
            for (objects_category category : new ArrayList<>(result)) {
                result.addAll(getCategoriesUnder(category.getId(), true, homeOnly));
            }
        }
        return result;
    }

    // trails

    /** Active, not deleted trails; withInactive adds the inactive ones. */
    private static QueryBuilder<trails> validTrails(boolean withInactive) {
        QueryBuilder<trails> qb = getDaoSession().getTrailsDao().queryBuilder();
        if (!withInactive) {
            qb.where(trailsDao.Properties.Active.eq(1));
        }
        // Deleted is filtered in both modes, so withInactive never brings back deleted trails.
        return qb.where(notSet(qb, trailsDao.Properties.Deleted)).orderAsc(trailsDao.Properties.Name);
    }

    public static List<trails> getAllValidTrails(boolean withInactive) {
        return validTrails(withInactive).list();
    }

    public static List<trails> getAllValidTrailsByType(boolean withInactive, long typeId) {
        return validTrails(withInactive).where(trailsDao.Properties.Type.eq(typeId)).list();
    }

    public static List<trails> getAllValidPriorityTrails(boolean withInactive) {
        return validTrails(withInactive).where(trailsDao.Properties.Priority.gt(0)).list();
    }

    // quests

    public static quests getQuest(long id) {
        return getDaoSession().getQuestsDao().load(id);
    }

    /** Published quests (active = 1); the tester mode adds the test quests (active > 1). */
    public static List<quests> getAllQuests(boolean testerMode) {
        // Tester mode uses Active > 0 so that published quests stay included. Higher Priority
        // comes first, and ties are broken by ascending id.
        return getDaoSession().getQuestsDao().queryBuilder()
                .where(testerMode ? questsDao.Properties.Active.gt(0) : questsDao.Properties.Active.eq(1))
                .orderDesc(questsDao.Properties.Priority).orderAsc(questsDao.Properties.Id).list();
    }

    public static List<quests> getAllPriorityQuests() {
        // Test quests (Active above 1) are left out here whatever mode the caller is in.
        return getDaoSession().getQuestsDao().queryBuilder()
                .where(questsDao.Properties.Active.eq(1), questsDao.Properties.Priority.gt(0))
                .orderDesc(questsDao.Properties.Priority).orderAsc(questsDao.Properties.Id).list();
    }

    public static quests_points getQuestPoint(long id) {
        return getDaoSession().getQuests_pointsDao().load(id);
    }

    public static quests_questions getQuestQuestion(long id) {
        return getDaoSession().getQuests_questionsDao().load(id);
    }

    public static quests_answers getQuestAnswer(long id) {
        return getDaoSession().getQuests_answersDao().load(id);
    }

    // programme

    public static List<events_program> getEventProgramInPlace(long placeId) {
        // Returns only the active entries of one place, earliest Time_from first.
        return getDaoSession().getEvents_programDao().queryBuilder()
                .where(events_programDao.Properties.Place_id.eq(placeId), events_programDao.Properties.Active.eq(1))
                .orderAsc(events_programDao.Properties.Time_from).list();
    }

    // map markers: callers set icon and anchor

    public static MarkerOptions getMarker(objects object) {
        return marker(object.getLatitude(), object.getLongitude(), object.getName());
    }

    public static MarkerOptions getMarker(trails_points point) {
        return marker(point.getLatitude(), point.getLongitude(), point.getName());
    }

    public static MarkerOptions getMarker(quests_points point) {
        return marker(point.getLatitude(), point.getLongitude(), point.getName());
    }

    public static MarkerOptions getMarker(geo_community community) {
        return marker(community.getLatitude(), community.getLongitude(), community.getName());
    }

    private static MarkerOptions marker(double latitude, double longitude, String title) {
        // The title is the row's name, which the map shows in the marker's info window.
        return new MarkerOptions().position(new LatLng(latitude, longitude)).title(title);
    }
}
