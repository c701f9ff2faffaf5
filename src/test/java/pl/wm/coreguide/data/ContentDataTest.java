/*
 * Tests the event_demo content database and the user-side stores with a bare Robolectric
 * Application, so setUp must initialise MObjects, UserDatabaseObjects and UserPreferences itself
 * before any test reads them. The tests check that the installed database carries the configured
 * version. They check that menu lists follow bits of each menu's position and that every menu
 * action matches a public method of the demo activity. They also cover favourites, quest answers,
 * sign-in state and date and state filters.
 */
package pl.wm.coreguide.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.wm.database.comments;
import pl.wm.database.events;
import pl.wm.database.menus;
import pl.wm.database.objects;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.util.Versions;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a rule test: none of the app's start
public class ContentDataTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MObjects.init(context);
        UserDatabaseObjects.init(context);
        UserPreferences.init(context);
    }

    @Test
    public void shippedContentInstallsAndMenusFollowGroupBitsAndReachTheirJobs() throws Exception {
        assertEquals(75L, (long) MObjects.getApp().getId());
        // Versions.getDatabaseVersion returns 0 for a missing or unreadable file, so this equality
        // also shows that the file was installed and its apps row was read.
        assertEquals(MObjects.getConfiguration().getDatabaseVersion(), Versions.getDatabaseVersion("event_demo"));
        List<String> drawer = new ArrayList<>();
        // The second argument is a bit mask: with mask 1, a position of 3 (binary 11) is kept and
        // a position of 2 (binary 10) must never be returned.
        for (menus menu : CustomMObjects.getAllMenus(context, 1)) {
            assertTrue((menu.getPosition() & 1) != 0);
            // Action and params are joined with a space, so an empty params leaves a trailing
            // space, as in "showLogout ".
            drawer.add(menu.getAction() + " " + menu.getParams());
        }
        assertTrue(drawer.containsAll(Arrays.asList("showEventsFavourite ", "showList 138", "showMap 1",
                "showQuestMap 1", "showHydePark 1", "showLogout ", "showSubmenusList 31", "showURL https://guide.example/")));
        // Masks 2, 4 and 8 pick the other menu groups; the expected first action, count and third
        // action come from the shipped rows.
        assertEquals("showHome", CustomMObjects.getAllMenus(context, 2).get(0).getAction());
        assertEquals(3, CustomMObjects.getAllMenus(context, 4).size());
        assertEquals("showAccount", CustomMObjects.getAllMenus(context, 8).get(2).getAction());
        assertEquals(6, CustomMObjects.getAllSubMenus(context, 31, 1).size());
        assertEquals("mixed", CustomMObjects.getFooterType());

        // every menu action names a public method that BaseActivity's dispatch can call
        Class<?> activity = Class.forName("pl.wm.event_demo.EventDemoActivity");
        for (menus menu : MObjects.getDaoSession().getMenusDao().loadAll()) {
            // Rows with an empty action have nothing to dispatch, so they are not matched against
            // methods.
            if (menu.getAction().isEmpty()) {
                continue;
            }
            // Counts the non-empty params. showURL keeps its params whole, since a URL may contain
            // commas. For example, "1,2" gives 2 and "" gives 0.
            int params = 0;
            for (String p : menu.getAction().equals("showURL") ? new String[]{menu.getParams()} : menu.getParams().split(",")) {
                params += p.isEmpty() ? 0 : 1;
            }
            boolean found = false;
            for (Method method : activity.getMethods()) {
                List<Class<?>> types = Arrays.asList(method.getParameterTypes());
                // A method matches when it has the action's name and a MenuAction as its first
                // parameter. After that it needs either one String[] for any number of params, or
                // exactly params more parameters, all of type String.
                found |= method.getName().equals(menu.getAction()) && !types.isEmpty() && types.get(0) == MenuAction.class
                        && (types.size() == 2 && types.get(1) == String[].class
                        || types.size() == params + 1 && Collections.frequency(types, String.class) == params);
            }
            // The failure message names the action and params that found no method.
            assertTrue(menu.getAction() + " " + menu.getParams(), found);
        }
    }

    @Test
    public void favouriteToggledAndQuestAnswersScoredOnFirstTry() {
        assertFalse(UserDatabaseObjects.isFavourite("events_program", 2));
        UserDatabaseObjects.setFavourite(true, "events_program", 2);
        // A second true for the same item must not add a duplicate; getAllFavourites then counts
        // exactly 1.
        UserDatabaseObjects.setFavourite(true, "events_program", 2);
        assertTrue(UserDatabaseObjects.isFavourite("events_program", 2));
        assertEquals(1, UserDatabaseObjects.getAllFavourites("events_program").size());
        UserDatabaseObjects.setFavourite(false, "events_program", 2);
        assertFalse(UserDatabaseObjects.isFavourite("events_program", 2));

        quests_points point = MObjects.getQuestPoint(3);
        quests_questions first = MObjects.getQuestQuestion(3);
        UserDatabaseObjects.saveAnswer(first, 6, null);   // wrong, first try
        // Question 3 is now answered right, but only on the second try, so the point is still not
        // complete until question 4 is answered.
        UserDatabaseObjects.saveAnswer(first, 5, null);   // right, second try
        assertFalse(UserDatabaseObjects.allAnswered(point));
        UserDatabaseObjects.saveAnswer(MObjects.getQuestQuestion(4), 7, null);
        assertTrue(UserDatabaseObjects.allAnswered(point));
        // The expected 5 is the point's score after question 3 was right only on its second try
        // and question 4 was answered once.
        assertEquals(5, UserDatabaseObjects.getScore(point));
        // After binding quests to user 9, the earlier answer to question 3 no longer reads as
        // answered.
        UserDatabaseObjects.bindQuestsToUser(9);
        assertFalse(UserDatabaseObjects.isAnswered(first));
    }

    @Test
    public void signInStateKeptAcrossANewInstance() {
        // An id of -1 means nobody is signed in.
        assertEquals(-1L, (long) UserPreferences.getInstance().getId());
        UserPreferences.getInstance().setUser(5, "Ann", "ann@guide.example", "t0k");
        // Re-initialising must read the stored user back, so setUser has to persist more than the
        // old instance's fields.
        UserPreferences.init(context);
        UserPreferences user = UserPreferences.getInstance();
        assertTrue(user.hasUser());
        assertEquals("5", user.getId().toString());
        assertEquals("t0k", user.getToken());
        // The image path is built from the user id, 5 here.
        assertTrue(user.getUserImage().endsWith("/images/n/users/5.jpg"));
        user.logout();
        assertFalse(UserPreferences.getInstance().hasUser());
        // After logout the image path is null, because it depends on a signed-in user.
        assertNull(user.getUserImage());
    }

    @Test
    public void queriesFilterByTypeDateAndState() {
        assertEquals(3L, (long) CustomMObjects.getListsByType("news").get(0).getId());
        List<Long> current = new ArrayList<>();
        for (events event : CustomMObjects.getAllEvents()) {
            current.add(event.getId());
        }
        // getAllEvents drops event 4, which has ended, but getAllEventsByStartDate still counts
        // all four events.
        assertEquals(Arrays.asList(1L, 2L, 3L), current);   // 4 ended in 2020
        assertEquals(4, CustomMObjects.getAllEventsByStartDate().size());
        assertEquals(1, CustomMObjects.getAllCommunityEvents(0L).size());
        List<Long> sights = new ArrayList<>();
        for (objects object : MObjects.getAllObjectsFromSubcategories(1, true)) {
            sights.add(object.getId());
        }
        // Object 6 is in the subcategories too, but it is marked deleted, so it is left out.
        assertEquals(Arrays.asList(2L, 3L), sights);   // 6 is deleted
        List<comments> list = CustomMObjects.getAllCommentsList(1, true);
        assertEquals(2, list.size());
        assertEquals(2L, (long) list.get(0).getId());
        assertEquals(2, CustomMObjects.getListElements(6).size());
    }
}
