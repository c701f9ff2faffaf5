/*
 * Queries the content database through greenDAO query builders for menus, settings, comments,
 * communities, events and their programme, lists, categories and single rows, next to the shared
 * queries of MObjects. Private helpers build the common filters and orders, and the public methods
 * add conditions to them; greenDAO joins each further where call to the earlier ones with AND.
 * Settings read through getSetting fall back to fixed defaults when a key is missing. Comments
 * merge the synced rows with the unsent local ones from the user database and sort them in memory.
 */
package pl.wm.coreguide.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import pl.wm.database.comments;
import pl.wm.database.commentsDao;
import pl.wm.database.events;
import pl.wm.database.eventsDao;
import pl.wm.database.events_program;
import pl.wm.database.events_programDao;
import pl.wm.database.geo_community;
import pl.wm.database.geo_communityDao;
import pl.wm.database.lists;
import pl.wm.database.listsDao;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;
import pl.wm.database.lists_elementsDao;
import pl.wm.database.menus;
import pl.wm.database.menusDao;
import pl.wm.database.objects_category;
import pl.wm.database.objects_categoryDao;
import pl.wm.database.objects_places;
import pl.wm.database.pages;
import pl.wm.database.quests_points;
import pl.wm.database.trails;
import pl.wm.database.trails_points;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.dao.DateConverter;
import pl.wm.mobilneapi.data.MObjects;

/**
 * The app's queries over the content database, next to those of MObjects.
 */
public class CustomMObjects extends MObjects {

    // menus: group bits in menus.position, 1 drawer, 2 home, 4 slider, 8 footer

    private static Property priorityOf(int group) {
        // Picks the priority column that orders the group's menus; any value other than 2, 4 or 8,
        // including 1 and combined bits such as 3, falls to Priority1.
        switch (group) {
            case 2:
                return menusDao.Properties.Priority2;
            case 4:
                return menusDao.Properties.Priority4;
            case 8:
                return menusDao.Properties.Priority8;
            default:
                return menusDao.Properties.Priority1;
        }
    }

    private static QueryBuilder<menus> menusIn(Context context, int group) {
        // A menu matches when its position bits share a bit with the group; for example position 5
        // (1 | 4) is listed for groups 1 and 4 but not 2. Menus with equal priority are ordered by
        // id, so the order stays the same between calls.
        return getDaoSession(context).getMenusDao().queryBuilder()
                .where(menusDao.Properties.Active.eq(1),
                        new WhereCondition.StringCondition("(\"POSITION\" & ?) <> 0", group))
                .orderAsc(priorityOf(group), menusDao.Properties.Id);
    }

    /** The active menus shown in the group (1 drawer, 2 home, 4 slider, 8 footer), in its order. */
    public static List<menus> getAllMenus(Context context, int group) {
        return menusIn(context, group).list();
    }

    public static List<menus> getAllSubMenus(Context context, long menuId, int group) {
        // The parent filter is added with AND to the active and group filters of menusIn, so the
        // submenus also keep the group's order.
        return menusIn(context, group).where(menusDao.Properties.Parent.eq(menuId)).list();
    }

    public static menus getMenu(long id) {
        // greenDAO load returns null when no row has this key; the other single-row getters below
        // work the same way.
        return getDaoSession().getMenusDao().load(id);
    }

    // apps_settings

    /** "title", "image" or "mixed". */
    public static String getFooterType() {
        String value = getSetting("footer_type");
        // A missing footer_type setting counts as "mixed".
        return value == null ? "mixed" : value;
    }

    public static boolean isHomeTitleEnabled() {
        // The title stays on unless the setting is exactly "0"; a missing setting counts as on.
        return !"0".equals(getSetting("home_title"));
    }

    /**
     * The toggle stays off unless the setting is exactly "1"; a missing setting counts as off.
     */
    public static boolean isSliderToggleEnabled() {
        return "1".equals(getSetting("slider_toggle"));
    }

    // comments

    /** Object comments. */
    public static List<comments> getAllCommentsList(long objectId, boolean newestFirst) {
        // Object comments are stored under the module name "object".
        return getAllCommentsList("object", objectId, newestFirst);
    }

    /** The item's comments that are not deleted, with the unsent local ones, by time added. */
    public static List<comments> getAllCommentsList(String module, long itemId, boolean newestFirst) {
        // The deleted filter uses notSet from MObjects on the same builder, so the condition
        // belongs to this query.
        QueryBuilder<comments> qb = getDaoSession().getCommentsDao().queryBuilder();
        // a copy: greenDAO hands out an immutable list when nothing matches, and callers add to it
        List<comments> result = new ArrayList<>(qb.where(commentsDao.Properties.Module.eq(module),
                commentsDao.Properties.Item_id.eq(itemId), notSet(qb, commentsDao.Properties.Deleted)).list());
        // Unsent local comments are turned into comments rows and added after the database rows,
        // before the sort.
        for (local_comments local : UserDatabaseObjects.getComments(module, itemId)) {
            result.add(new comments(local));
        }
        // The times are compared rather than subtracted, so a large difference cannot overflow the
        // int result. A comment with no added time counts as 0 and sorts as the oldest.
        // Collections.sort is stable, so at equal times database rows stay before local ones.
        Collections.sort(result, new Comparator<comments>() {
            @Override
            public int compare(comments a, comments b) {
                long ta = a.getAdded() == null ? 0 : a.getAdded().getTime();
                long tb = b.getAdded() == null ? 0 : b.getAdded().getTime();
                // Example: added times 10, null and 5 sort to null (0), 5, 10.
                return ta < tb ? -1 : ta == tb ? 0 : 1;
            }
        });
        if (newestFirst) {
            // Reversing after the ascending sort gives the newest first: 10, 5, null. Ties come
            // out reversed too, so at equal times local comments come before database rows.
            Collections.reverse(result);
        }
        return result;
    }

    /** Epoch seconds of the item's latest comment change (deleted ones included), 0 if none. */
    public static long getLastTimeStamp(String module, long itemId) {
        // Deleted comments are not filtered out here, so a deletion also counts as the latest
        // change. SQLite sorts NULL below every value, so a row with no modified time is picked
        // only when no row has one.
        comments latest = getDaoSession().getCommentsDao().queryBuilder()
                .where(commentsDao.Properties.Module.eq(module), commentsDao.Properties.Item_id.eq(itemId))
                .orderDesc(commentsDao.Properties.Modified).limit(1).unique();
        if (latest == null) {
            return 0;
        }
        // Without a modified time the added time is used, and 0 is returned when both are missing.
        Date time = latest.getModified() != null ? latest.getModified() : latest.getAdded();
        // Milliseconds become whole seconds by truncating, e.g. 1500000000999 ms gives 1500000000.
        return time == null ? 0 : time.getTime() / 1000;
    }

    public static comments getComment(long id) {
        return getDaoSession().getCommentsDao().load(id);
    }

    // communities

    public static List<geo_community> getAllCommunities() {
        // Communities are listed by name.
        return getDaoSession().getGeo_communityDao().queryBuilder().orderAsc(geo_communityDao.Properties.Name).list();
    }

    public static geo_community getCommunity(long id) {
        return getDaoSession().getGeo_communityDao().load(id);
    }

    // events

    public static events getEvent(long id) {
        return getDaoSession().getEventsDao().load(id);
    }

    private static QueryBuilder<events> activeEvents() {
        // Events must be active (1) and have deleted not set; the builder is passed to notSet so
        // the condition belongs to this query.
        QueryBuilder<events> qb = getDaoSession().getEventsDao().queryBuilder();
        // Events with the same start date are ordered by id.
        return qb.where(eventsDao.Properties.Active.eq(1), notSet(qb, eventsDao.Properties.Deleted))
                .orderAsc(eventsDao.Properties.Date_from, eventsDao.Properties.Id);
    }

    /** Every active event, by start date (the programme). */
    public static List<events> getAllEventsByStartDate() {
        // Past events are included, unlike in getAllEvents.
        return activeEvents().list();
    }

    /** The active events that have not ended (date_to today or later), by start date. */
    public static List<events> getAllEvents() {
        // Events with an empty end date count as current.
        return currentEvents().list();
    }

    /** Current events of the community; 0 = those filed under no community ("special"). */
    public static List<events> getAllCommunityEvents(Long communityId) {
        QueryBuilder<events> qb = currentEvents();
        // The Long id is compared after unboxing; 0 selects the events whose community_id is not
        // set.
        if (communityId == 0) {
            return qb.where(notSet(qb, eventsDao.Properties.Community_id)).list();
        }
        return qb.where(eventsDao.Properties.Community_id.eq(communityId)).list();
    }

    private static QueryBuilder<events> currentEvents() {
        // The date filter is added with AND to the active, not-deleted filter and its order by
        // start date.
        QueryBuilder<events> qb = activeEvents();
        Calendar today = Calendar.getInstance();
        // Clearing the time fields sets the bound to local midnight, so an event whose date_to is
        // today is still listed for the whole day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The bound goes through the same DateConverter the database columns use, so date_to is
        // compared with a value in its stored form.
        String day = new DateConverter().convertToDatabaseValue(today.getTime());
        // The OR is joined to the earlier conditions with AND: active, not deleted, and date_to
        // either empty or today or later.
        return qb.where(qb.or(eventsDao.Properties.Date_to.isNull(), eventsDao.Properties.Date_to.ge(day)));
    }

    public static events_program getEventProgram(long id) {
        // Single programme entry by key.
        return getDaoSession().getEvents_programDao().load(id);
    }

    public static List<events_program> getEventProgramIn(List<Long> ids) {
        // Programme entries are picked by id and ordered by start time; this query does not filter
        // on active.
        return getDaoSession().getEvents_programDao().queryBuilder()
                .where(events_programDao.Properties.Id.in(ids))
                .orderAsc(events_programDao.Properties.Time_from).list();
    }

    public static List<events_program> getAllEventProgram() {
        // Every active programme entry, by start time.
        return getDaoSession().getEvents_programDao().queryBuilder()
                .where(events_programDao.Properties.Active.eq(1))
                .orderAsc(events_programDao.Properties.Time_from).list();
    }

    // lists

    public static lists getList(long id) {
        // Single list by key.
        return getDaoSession().getListsDao().load(id);
    }

    public static List<lists> getListsByType(String type) {
        // Lists of one type, in id order.
        return getDaoSession().getListsDao().queryBuilder().where(listsDao.Properties.Type.eq(type))
                .orderAsc(listsDao.Properties.Id).list();
    }

    public static lists_elements getListElement(long id) {
        // Single list element by key.
        return getDaoSession().getLists_elementsDao().load(id);
    }

    private static QueryBuilder<lists_elements> activeElements() {
        // Elements with the same priority are ordered by id.
        return getDaoSession().getLists_elementsDao().queryBuilder()
                .where(lists_elementsDao.Properties.Active.eq(1))
                .orderAsc(lists_elementsDao.Properties.Priority, lists_elementsDao.Properties.Id);
    }

    public static List<lists_elements> getListElements(long listId) {
        // Active elements of one list, in priority order.
        return activeElements().where(lists_elementsDao.Properties.List_id.eq(listId)).list();
    }

    public static List<lists_elements> getListElements(long listId, long categoryId) {
        // Both filters apply, so an element must be in the list and in the category.
        return activeElements().where(lists_elementsDao.Properties.List_id.eq(listId),
                lists_elementsDao.Properties.List_category_id.eq(categoryId)).list();
    }

    /** Elements whose name contains the text (a comment author looked up among the people). */
    public static List<lists_elements> getListElements(String name) {
        // The text goes into a LIKE pattern with % on both sides; SQLite's LIKE ignores the case
        // of ASCII letters.
        return activeElements().where(lists_elementsDao.Properties.Name.like("%" + name + "%")).list();
    }

    /** 0 = the elements filed under no community ("special"); a negative id (no filter) = all of the list. */
    public static List<lists_elements> getCommunityListElements(long listId, long communityId) {
        // The list filter applies in every case; the community id only narrows it further.
        QueryBuilder<lists_elements> qb = activeElements().where(lists_elementsDao.Properties.List_id.eq(listId));
        // Example: -1 returns all active elements of the list, 0 those with community_id not set,
        // and 7 those of community 7.
        if (communityId < 0) {
            return qb.list();
        }
        if (communityId == 0) {
            return qb.where(notSet(qb, lists_elementsDao.Properties.Community_id)).list();
        }
        return qb.where(lists_elementsDao.Properties.Community_id.eq(communityId)).list();
    }

    public static lists_categories getCategory(Long id) {
        // A null id returns null without touching the database.
        return id == null ? null : getDaoSession().getLists_categoriesDao().load(id);
    }

    // object categories (parent 0 = the root)

    public static List<objects_category> getSubcategories(long parentId, boolean homeOnly) {
        // Same lookup as getAllSubcategories, with getCategoriesUnder's second argument false.
        return getCategoriesUnder(parentId, false, homeOnly);
    }

    public static List<objects_category> getAllSubcategories(long parentId, boolean homeOnly) {
        // Same lookup as getSubcategories, with getCategoriesUnder's second argument true.
        return getCategoriesUnder(parentId, true, homeOnly);
    }

    public static List<objects_category> getCategoriesByIds(List<Long> ids) {
        // Categories are picked by id and ordered by their order column, not by the order of the
        // ids given.
        return getDaoSession().getObjects_categoryDao().queryBuilder()
                .where(objects_categoryDao.Properties.Id.in(ids))
                .orderAsc(objects_categoryDao.Properties.Order).list();
    }

    // single rows

    public static objects_places getObject_places(long id) {
        // Single object place by key.
        return getDaoSession().getObjects_placesDao().load(id);
    }

    public static pages getPage(long id) {
        // Single page by key.
        return getDaoSession().getPagesDao().load(id);
    }

    public static quests_points getQuestPointByQrHash(String hash) {
        // Every quest point is loaded and checked with equalsQR in memory; the first match is
        // returned, or null when none matches.
        for (quests_points point : getDaoSession().getQuests_pointsDao().loadAll()) {
            if (point.equalsQR(hash)) {
                return point;
            }
        }
        return null;
    }

    public static trails getTrail(long id) {
        // Single trail by key.
        return getDaoSession().getTrailsDao().load(id);
    }

    public static trails_points getTrailPoint(long id) {
        // Single trail point by key.
        return getDaoSession().getTrails_pointsDao().load(id);
    }
}
