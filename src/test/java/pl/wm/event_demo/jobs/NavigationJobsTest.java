/*
 * Runs the app's navigation paths end to end under Robolectric and checks where each one lands.
 * Each test starts the demo activity through the base class, drives it with menu actions, drawer
 * clicks, grid taps, pushes or watch messages, and then checks the fragment shown under a tag, the
 * intent or service started, rows stored in the database, or messages sent to the watch. The
 * private helpers are shared by the tests. One finds the fragment under a tag after letting queued
 * work run. Another turns a menu index into a grid position. The rest build watch messages, scan
 * started services, and carry out one full watch request and answer. The drawer test signs out and
 * clears BaseActivity.isSubmenuListAdded at its end, because both outlive its activity.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.libraries.drawer.CustomDividerDrawerItem;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.MenuDrawerItem;
import pl.wm.coreguide.modules.home.WMMenusSliderFragment;
import pl.wm.coreguide.modules.push.GCMActivity;
import pl.wm.coreguide.modules.weather.WMWeatherFragment;
import pl.wm.coreguide.wear.ListenerService;
import pl.wm.coreguide.wear.SendService;
import pl.wm.database.apps_settings;
import pl.wm.database.menus;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.libraries.youtube.YouTubePlayerActivity;
import pl.wm.mobilneapi.wear.senders.BaseResponseService;
import eu.inloop.easygcm.EasyGcm;

/** Drawer and submenus, home screens, pages, links and streams, push, wear. */
public class NavigationJobsTest extends AppTest {

    /**
     * Calls idle() before the lookup, so that a transaction committed by the previous click is in
     * place. It returns null when nothing is attached under the tag, which the tests use to check
     * both that a screen appeared and that one was replaced.
     */
    private static Fragment shown(android.support.v4.app.FragmentActivity activity, String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps entry i of a home or submenu grid, past its header cells. */
    private static void tapTile(Fragment fragment, int i) {
        GridView grid = (GridView) fragment.getView().findViewById(R.id.list);
        // The cast requires the fragment's list view to be an ExpandedHeaderGridView. Only that
        // type reports how many header rows come before the entries.
        int headers = ((pl.wm.mobilneapi.ui.views.ExpandedHeaderGridView) grid).getHeaderViewCount();
        // Headers fill whole rows, so entry i sits at headers * columns + i. For example, one
        // header over a 3-column grid puts entry 0 at position 3 and entry 2 at position 5.
        grid.performItemClick(null, headers * grid.getNumColumns() + i, 0);
    }

    /**
     * Linear search where the first row with the action wins. Calling equals on the action string
     * means a row whose getAction() is null is skipped without error.
     */
    private static int indexOf(List<menus> menus, String action) {
        for (int i = 0; i < menus.size(); i++) {
            if (action.equals(menus.get(i).getAction())) {
                return i;
            }
        }
        // A missing action fails the test, with the action as the message, instead of returning
        // -1. Returning -1 would make tapTile click the wrong cell.
        throw new AssertionError(action);
    }

    @Test
    public void drawerEntriesAndSubmenusOpenTheirScreens() throws Exception {
        EventDemoActivity main = start();
        List<menus> menus = CustomMObjects.getAllMenus(main, 1);
        List<IDrawerItem> items = DrawerManager.getInstance().getDrawer().getDrawerItems();
        // The drawer holds exactly one item per menu row and keeps the same order, so index i in
        // both lists refers to the same entry.
        assertEquals(menus.size(), items.size());
        for (int i = 0; i < menus.size(); i++) {
            // A separator row must become a CustomDividerDrawerItem, and any other row must not.
            assertEquals(menus.get(i).isSeparator(), items.get(i) instanceof CustomDividerDrawerItem);
            if (!menus.get(i).isSeparator()) {
                // Each non-separator item wraps the menu row with the same id, so the drawer is
                // built from these rows rather than from copies that have drifted.
                assertEquals(menus.get(i).getId(), ((menus) ((MenuDrawerItem) items.get(i)).getMenu()).getId());
            }
        }
        // A header runs nothing and the click is consumed; an element opens its screen.
        assertTrue(main.onItemClick(null, 0, items.get(0)));
        // The return value tells whether the click was consumed. An element returns false after
        // running its action, which here opens the polls list.
        assertFalse(main.onItemClick(null, 0, items.get(indexOf(menus, "showPolls"))));
        assertNotNull(shown(main, "FragmentListSurvey"));
        // The polls screen reports back through a toast. Waiting for it keeps that late answer
        // from landing in the later steps.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The submenu list stays on screen, and its entries run their actions too.
        main.onItemClick(null, 0, items.get(indexOf(menus, "showSubmenusList")));
        Fragment submenu = shown(main, "WMMenuListFragment");
        assertNotNull(submenu);
        // The submenu rows give the index for tapTile, which adds the header offset before
        // clicking.
        List<menus> children = CustomMObjects.getAllSubMenus(main, 31, 1);
        tapTile(submenu, indexOf(children, "showPushSettings"));
        assertNotNull(shown(main, "WMPushSettingsFragment"));
        // Opening an entry from the submenu list replaces that list, so its tag is no longer
        // found.
        assertNull(shown(main, "WMMenuListFragment"));
        // The header's avatar: without a user the sign-in, with one the account.
        View avatar = DrawerManager.getInstance().getHeader().getView()
                .findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current);
        avatar.performClick();
        assertNotNull(shown(main, "WMLoginFragment"));
        signIn("Ann");
        avatar.performClick();
        assertNotNull(shown(main, "WMUserFragment"));
        // The user session is a singleton that outlives this activity. Signing out keeps the next
        // test from starting signed in.
        UserPreferences.getInstance().logout();
        // This static flag would otherwise stay set for later tests in the same JVM.
        BaseActivity.isSubmenuListAdded = false;
    }

    @Test
    public void mainActivityShowsHomeChosenBySettingWithWorkingTiles() throws Exception {
        start();
        // setup() takes the activity through create, start and resume, so its home fragment is
        // committed before the lookup.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = shown(host, "WMHomeFragment");
        assertNotNull(home);
        // The toolbar lies over home: a tap at its menu button opens the drawer (a frame's draw ends the slide).
        tapAt(host, 28, 52);
        // Advances the main looper's clock by one second, so posted steps of the drawer's open
        // animation run.
        shadowOf(host.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the scroller's final position, which the drawer layout otherwise
        // reaches only while drawing.
        DrawerManager.getInstance().getDrawer().getDrawerLayout().computeScroll();
        idle();
        assertTrue(DrawerManager.getInstance().getDrawer().isDrawerOpen());
        // The tile index comes from getAllMenus(host, 2), the list this home grid's order is
        // checked against here.
        tapTile(home, indexOf(CustomMObjects.getAllMenus(host, 2), "showPolls"));
        assertNotNull(shown(host, "FragmentListSurvey"));
        // The polls' answer (sign in first) comes before the screen is left.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // onShowHome puts home back on screen. The fragment is looked up again, because the
        // earlier reference belonged to the home that the polls list replaced.
        host.onShowHome();
        home = shown(host, "WMHomeFragment");
        // findViewWithTag compares tags with equals, so the tag must be the Long 48L. An int 48
        // would be boxed as an Integer and would not match.
        home.getView().findViewById(R.id.bottom_menu).findViewWithTag(48L).performClick();
        assertNotNull(shown(host, "ObjectsMapFragment"));
        // With the slider setting on, home is the slider screen, whose slides run their menus.
        apps_settings setting = MObjects.getDaoSession().getApps_settingsDao().load(4L);
        setting.setValue("1");
        MObjects.getDaoSession().getApps_settingsDao().update(setting);
        host.onShowHome();
        Fragment slider = shown(host, "WMHomeSliderFragment");
        assertNotNull(slider);
        // Only WMMenusSliderFragment slides have a name view. Every slide whose name matches is
        // clicked through its root layout, and if none matches nothing is clicked and the check
        // below fails.
        for (Fragment f : slider.getChildFragmentManager().getFragments()) {
            TextView name = f instanceof WMMenusSliderFragment ? (TextView) f.getView().findViewById(R.id.name) : null;
            if (name != null && name.getText().toString().equals("Tech Conference 2030")) {
                f.getView().findViewById(R.id.root_layout).performClick();
            }
        }
        assertNotNull(shown(host, "WMEventsPagerFragment"));
    }

    @Test
    public void pageShowsItsHtmlAndButtonsRunTheirActions() {
        EventDemoActivity main = start();
        Fragment page = run(main, "showText", "1", "SOPageFragment");
        WebView web = (WebView) page.getView().findViewById(R.id.webView);
        // The page HTML is loaded as data with a base URL, not from a URL, so the shadow's last
        // loadDataWithBaseURL call holds the text to check.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Two days of talks in the Congress Hall."));
        ViewGroup buttons = (ViewGroup) page.getView().findViewById(R.id.buttons_layout);
        // Page 1 carries three buttons. The first one runs the polls action.
        assertEquals(3, buttons.getChildCount());
        buttons.getChildAt(0).findViewById(R.id.button).performClick();
        assertNotNull(shown(main, "FragmentListSurvey"));
    }

    @Test
    public void linksStreamsAndYouTube() {
        EventDemoActivity main = start();
        // showURL keeps its params whole, commas and all.
        run(main, "showURL", "https://guide.example/a,b?c=1,2", "none");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data string must match exactly, so splitting at any comma, in the path or in the
        // query, would change it.
        assertEquals("https://guide.example/a,b?c=1,2", view.getDataString());
        String stream = "https://guide.example/live/stream.m3u8";
        // The provider gives every data source a duration of 1000 ms and a preparation delay of 0.
        // Without it the shadow player has no media info for the stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Fragment player = run(main, "showVideoStream", stream, "WMVideoStreamFragment");
        // The stream URL reaches the fragment as an argument under the key
        // WMVideoStreamFragment.URL.
        assertEquals(stream, player.getArguments().getString("WMVideoStreamFragment.URL"));
        // The YouTube link in page 1 opens the player for its video.
        Fragment page = run(main, "showText", "1", "SOPageFragment");
        WebView web = (WebView) page.getView().findViewById(R.id.webView);
        String link = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(link));
        // Calls the page's WebViewClient directly, as following the link would. The client must
        // start the player activity instead of loading the link in the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
        // The video id extra is the value of the link's v parameter.
        assertEquals("dQw4w9WgXcQ", video.getStringExtra(YouTubePlayerActivity.VIDEO_ID));
    }

    @Test
    public void streamThatCannotBeOpenedKeepsTheAppRunning() {
        EventDemoActivity main = start();
        String stream = "live/stream.m3u8";
        // The shadow player throws FileNotFoundException when this data source is set, so the
        // fragment must survive a failure while it opens the stream.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new FileNotFoundException(stream));
        assertNotNull(run(main, "showVideoStream", stream, "WMVideoStreamFragment"));
    }

    @Test
    public void dispatcherSplitsParamsAndSkipsMissingMethods() {
        EventDemoActivity main = start();
        // Two comma-separated params reach the two-String method: showWeather(menu, lat, lng).
        Fragment weather = run(main, "showWeather", "52.2297,21.0122", "WMWeatherFragment");
        // The longitude argument receives the second part, 21.0122, which shows the params were
        // split at the comma and kept in order. A delta of 0 asks for an exact match.
        assertEquals(21.0122, weather.getArguments().getDouble(WMWeatherFragment.LONGITUDE), 0);
        // A missing method is only printed: the screen stays.
        assertNotNull(run(main, "noSuchAction", "1,2", "WMWeatherFragment"));
    }

    @Test
    public void pushSettingsAreRegisteredAndMessagesCommitted() throws Exception {
        EventDemoActivity main = start();
        // The registration token keys the rows checked below in push_devices and push_commits.
        final String token = EasyGcm.getRegistrationId(main);
        Fragment settings = run(main, "showPushSettings", "", "WMPushSettingsFragment");
        ViewGroup categories = (ViewGroup) settings.getView().findViewById(R.id.push_categories);
        ((CheckBox) categories.getChildAt(1)).performClick();
        // After the second category box is ticked, category id 2 is first in the device settings.
        assertEquals(2L, (long) SODeviceSettings.getInstance().getCategories().get(0));
        ((SwitchCompat) settings.getView().findViewById(R.id.push_enable)).performClick();
        // One click on the switch leaves push disabled in the device settings.
        assertFalse(SODeviceSettings.getInstance().isPushEnable());
        // The server row is awaited. The query joins the enabled flag and the categories with a
        // colon, so "0:2" means disabled with category 2.
        await(() -> "0:2".equals(stored("SELECT enabled || ':' || categories FROM push_devices WHERE token = ?", token)));
        // A delivered message shows a notification that opens GCMActivity, and its receipt is committed.
        Bundle data = new Bundle();
        data.putString("id", "417");
        data.putString("title", "Room change");
        data.putString("message", "The keynote moves to hall B.");
        ((SOApplication) RuntimeEnvironment.getApplication()).onMessage("sender", data);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent is a PendingIntent. Its shadow returns the wrapped
        // Intent, so the target and extras can be checked without firing it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GCMActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("The keynote moves to hall B.", open.getStringExtra("message"));
        // Building GCMActivity from that intent shows the message text in a dialog, which the next
        // lines read.
        Robolectric.buildActivity(GCMActivity.class, open).setup();
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The keynote moves to hall B.", text.getText().toString());
        // The receipt is stored under the same token with the message's id, 417.
        await(() -> data.getString("id").equals(stored("SELECT push_id FROM push_commits WHERE token = ?", token)));
    }

    /**
     * Builds the watch message the listener receives: the given path, the data as UTF-8 bytes, and
     * source node "watch".
     */
    private static MessageEvent message(final String path, final String data) {
        return new MessageEvent() {
            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return data.getBytes(Charset.forName("UTF-8"));
            }

            public String getSourceNodeId() {
                return "watch";
            }
        };
    }

    /**
     * Takes started services off the queue until one of the given class appears. Skipped intents
     * are consumed, so a later call cannot see them. If the queue runs out first, it throws
     * AssertionError.
     */
    private static Intent nextService(Service from, Class<?> service) {
        for (Intent i = shadowOf(from).getNextStartedService(); i != null; i = shadowOf(from).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        throw new AssertionError(service.getName() + " not started");
    }

    /** The watch asks the listener; the service it starts answers through Wearable. */
    private static String ask(String path, String data) throws Exception {
        // A fresh listener is built for each request. The BaseResponseService start it queues is
        // replayed into a real service instance, which sends the answer.
        ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();
        listener.onMessageReceived(message(path, data));
        Intent start = nextService(listener, BaseResponseService.class);
        // The count taken before the service starts marks where this answer will land. Greetings
        // and earlier answers already in the list are skipped that way.
        final int before = Wearable.getSentMessages().size();
        org.robolectric.android.controller.ServiceController<BaseResponseService> service =
                Robolectric.buildService(BaseResponseService.class, start).create();
        idle();
        // idle() first lets work queued by onCreate run, and then startCommand passes flags 0 and
        // start id 1.
        service.startCommand(0, 1);
        await(() -> Wearable.getSentMessages().size() > before);
        MessageEvent answer = Wearable.getSentMessages().get(before);
        // The answer goes back on the same path as the request.
        assertEquals(path, answer.getPath());
        // ISO-8859-1 maps each byte to one char, so binary answers such as database or image bytes
        // survive the conversion and can be checked by prefix.
        return new String(answer.getData(), Charset.forName("ISO-8859-1"));
    }

    @Test
    public void wearRequestsStartScreensAndAreAnswered() throws Exception {
        start();
        ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();
        // "/activity" with data "1" starts MainActivity, and building MainActivity from that
        // intent opens the map on place 1.
        listener.onMessageReceived(message("/activity", "1"));
        Intent activity = shadowOf(listener).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), activity.getComponent().getClassName());
        MainActivity host = Robolectric.buildActivity(MainActivity.class, activity).setup().get();
        assertEquals(1L, shown(host, "ObjectsMapFragment").getArguments().getLong("ObjectsMapFragment.PLACE_ID"));
        // Back from that map returns to the home screen.
        host.onBackPressed();
        assertNotNull(shown(host, "WMHomeFragment"));
        listener.onMessageReceived(message("/settings", ""));
        // "/settings" is handed to SendService, with the request's path in the "path" extra.
        assertEquals("/settings", nextService(listener, SendService.class).getStringExtra("path"));

        // With the watch node connected, sends have a target. disconnectNode at the end removes it
        // for later tests.
        Wearable.connectNode("watch", "Watch");
        // A screen that starts connects its client and greets the watch.
        int greeted = Wearable.getSentMessages().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> Wearable.getSentMessages().size() > greeted);
        assertEquals("/text", Wearable.getSentMessages().get(greeted).getPath());
        // "/text" answers with the request text prefixed by "Reply to: ".
        assertEquals("Reply to: hello", ask("/text", "hello"));
        Location fix = new Location("test");
        fix.setLatitude(52.2297);
        fix.setLongitude(21.0122);
        // The mock fix set on FusedLocationApi comes back from "/nagivation" as latitude and
        // longitude joined by a comma.
        LocationServices.FusedLocationApi.setMockLocation(null, fix);
        assertEquals("52.2297,21.0122", ask("/nagivation", ""));
        // "/database" with "0" answers with the app's database version, a colon, and then the
        // database file, whose header text follows at once.
        assertTrue(ask("/database", "0").startsWith(MObjects.getApp().getDb_version() + ":SQLite format 3"));
        // A 40 x 30 PNG is written to the cache dir for "/image" to read through a file URI.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slide.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "/image" answers "<id>:" and the image scaled to the asked size as a JPEG.
        assertTrue(ask("/image", "7:20:15:file://" + png.getPath()).startsWith("7:\u00ff\u00d8"));
        Wearable.disconnectNode("watch");
    }
}
