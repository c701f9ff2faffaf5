/*
 * Runs the places features end to end: the floor plan and its room card, the map with markers and
 * a pager, the object list, the category filter tree, and deep links. It also covers object detail
 * actions, comments (sent, rejected, queued offline and edited), photo reports through the image
 * picker, and the gallery with its avatar change. Each test starts the demo activity and reaches a
 * screen by an action name or a direct call. It then checks fragments found by tag, the next
 * started intent, database rows, or files kept by the stub server. Helpers wait for map markers,
 * tap a view and collect the intent it started, find a category row in the filter tree, and feed
 * generated PNG photos through the picker.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.changer.polypicker.ImagePickerActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.modules.map.SOSendPhotoActivity;
import pl.wm.coreguide.modules.map.WMObjectsWebDetailsFragment;
import pl.wm.coreguide.modules.map.comments.SOAddCommentActivity;
import pl.wm.coreguide.modules.map.comments.SOCommentsActivity;
import pl.wm.coreguide.modules.newmap.ObjectsPagerFragment;
import pl.wm.coreguide.modules.plan.JSInterface;
import pl.wm.coreguide.modules.plan.MapWebViewFragment;
import pl.wm.coreguide.modules.plan.ObjectsPlanDetailsFragment;
import pl.wm.coreguide.modules.plan.ObjectsPlanFragment;
import pl.wm.coreguide.modules.plan.PlaceDetailFragment;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.event_demo.R;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;

/** Floor plan, places map and list, place details, comments, photo report, gallery. */
public class PlacesJobsTest extends AppTest {

    /**
     * Finds the plan by type rather than by tag, because its tag only starts with
     * "ObjectsPlanFragment", as the test checks. Returns null if no plan is attached.
     */
    private static ObjectsPlanFragment plan(EventDemoActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ObjectsPlanFragment) {
                return (ObjectsPlanFragment) f;
            }
        }
        return null;
    }

    @Test
    public void floorPlanShowsRoomAndItsEvents() throws Exception {
        EventDemoActivity main = start();
        // This action lands on the floor plan, which is found below through plan().
        run(main, "showList", "138", "none");
        ObjectsPlanFragment plan = plan(main);
        assertNotNull(plan);
        assertTrue(plan.getTag().startsWith("ObjectsPlanFragment"));
        // The building spinner belongs to the activity's toolbar, so it is found on the activity,
        // not inside the plan fragment.
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
        assertNotNull(spinner);
        assertEquals("Congress Hall", spinner.getAdapter().getItem(0));
        FragmentManager child = plan.getChildFragmentManager();
        // a room tapped on the plan shows its card
        MapWebViewFragment map = (MapWebViewFragment) child.findFragmentByTag("SOMapFragment");
        WebView web = (WebView) map.view.findViewById(R.id.map);
        ((JSInterface) shadowOf(web).getJavascriptInterface("Android")).selectPlace("2");
        // Lets pending main-thread work run before the card's name is read.
        idle();
        assertEquals("Room B", placeName(child));
        // the card's camera item reports on the room's building
        signIn("Olga");
        // The upload item is dispatched through the activity's options menu, which reaches the
        // room card's fragment.
        shadowOf(main).clickMenuItem(ObjectsPlanDetailsFragment.MENU_ITEM_UPLOAD);
        // The photo screen is built from the intent the menu click queued, and its title comes
        // prefilled with the building's name.
        SOSendPhotoActivity send = Robolectric.buildActivity(SOSendPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Congress Hall", ((EditText) send.findViewById(R.id.title)).getText().toString());
        ((EditText) send.findViewById(R.id.content)).setText("No chairs in Room B");
        send.findViewById(R.id.button_upload).performClick();
        await(send::isFinishing);
        // The query joins item and item_id. "object 1" shows the report was filed on the
        // building's row, not on room 2.
        assertEquals("object 1", stored("SELECT item || ' ' || item_id FROM reports WHERE text = ?", "No chairs in Room B"));
        // choosing the building from the toolbar spinner loads its plan at its first room
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        idle();
        // The map fragment is looked up again, so the instance now under that tag is the one
        // checked.
        map = (MapWebViewFragment) child.findFragmentByTag("SOMapFragment");
        web = (WebView) map.view.findViewById(R.id.map);
        // The chosen building's plan is loaded into the web view as SVG markup data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<svg"));
        assertEquals("Hall A", placeName(child));
        // the card opens the place with the events held there
        ObjectsPlanDetailsFragment detail = (ObjectsPlanDetailsFragment) child.findFragmentByTag(ObjectsPlanDetailsFragment.TAG);
        // the ripple layout hands its click listener to its child
        ((ViewGroup) detail.getView().findViewById(R.id.ripple)).getChildAt(0).performClick();
        idle();
        PlaceDetailFragment place = (PlaceDetailFragment) main.getSupportFragmentManager().findFragmentByTag("PlaceDetailFragment");
        RecyclerView agenda = (RecyclerView) place.getView().findViewById(R.id.place_agenda);
        // The place opened from Hall A's card lists four agenda rows.
        assertEquals(4, agenda.getAdapter().getItemCount());
    }

    /**
     * Reads the room card's name. The card must be attached under ObjectsPlanDetailsFragment.TAG
     * in the plan's child manager, or the lookup yields null and this throws.
     */
    private static String placeName(FragmentManager child) {
        Fragment detail = child.findFragmentByTag(ObjectsPlanDetailsFragment.TAG);
        return ((TextView) detail.getView().findViewById(R.id.place_name)).getText().toString();
    }

    /** The map of the map screen once its markers are in (the screen attaches its parts after a delay). */
    private static GoogleMap markers(EventDemoActivity main, final int count) throws Exception {
        // Advances the main looper by one second, so that SOMapFragment and its map child are
        // attached before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment somap = main.getSupportFragmentManager().findFragmentByTag("SOMapFragment");
        // A one-element array carries the map out of the callback, because a lambda can only
        // capture effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) somap.getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> map[0] = m);
        // Waits until the callback has run and the map holds exactly count markers. A missing or
        // extra marker keeps the wait going.
        await(() -> map[0] != null && map[0].getMarkers().size() == count);
        return map[0];
    }

    @Test
    public void mapShowsCategoryObjectsAndPagesToTappedMarker() throws Exception {
        EventDemoActivity main = start();
        run(main, "showMap", "1", "ObjectsMapFragment");
        GoogleMap map = markers(main, 2);
        // the map fills the screen's area above the pager
        View screen = main.getSupportFragmentManager().findFragmentByTag("ObjectsMapFragment").getView();
        // The expected height is the drag layout's height minus the bottom view's dimension. For
        // example, 800 px minus 200 px gives 600 px, which the map's height and the points panel's
        // top must both equal.
        int mapHeight = screen.findViewById(R.id.dragLayout).getHeight() - (int) main.getResources().getDimension(R.dimen.f_map_bottom_view_height);
        assertEquals(mapHeight, screen.findViewById(R.id.objects_map_content).getHeight());
        assertEquals(mapHeight, screen.findViewById(R.id.objects_points_content).getTop());
        // Sightseeing: the castle (Monuments) and the park (Parks), one marker each
        assertTrue(map.getMarkers().get(0).getTitle().startsWith("Royal"));
        assertTrue(map.getMarkers().get(1).getTitle().startsWith("Royal"));
        // Clicking the second marker must turn the pager to page 1, so markers and pages keep the
        // same order.
        map.clickMarker(map.getMarkers().get(1));
        idle();
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag("SOMapPagerFragment");
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void objectListRowOpensObjectPager() throws Exception {
        EventDemoActivity main = start();
        Fragment list = run(main, "showObjects", "2", "ObjectsMapFragment");
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recyclerViewRestaurants);
        // showObjects uses the same ObjectsMapFragment tag but shows its list layout, which holds
        // two rows for this param.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.list_layout).getVisibility());
        assertEquals(2, rows.getAdapter().getItemCount());
        // The list gets no layout pass on its own here, so it is measured and laid out by hand at
        // 480 x 800. Without that, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag(ObjectsPagerFragment.TAG);
        // The row at position 1 opens the object pager on page 1.
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The row of the category named name in the filter's tree. */
    private static View category(View screen, String name) {
        // Depth-first search for a view with id name whose text equals name. contentEquals
        // compares the String with the view's CharSequence. The match's parent is the row.
        if (screen.getId() == R.id.name && name.contentEquals(((TextView) screen).getText())) {
            return (View) screen.getParent();
        }
        // The loop condition checks instanceof each time, so a leaf view ends its branch at once.
        // The first match in child order wins, and null means no row carries that name.
        for (int i = 0; screen instanceof ViewGroup && i < ((ViewGroup) screen).getChildCount(); i++) {
            View row = category(((ViewGroup) screen).getChildAt(i), name);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void allCategoriesTickedAgainTicksASubcategoryLeftOut() throws Exception {
        EventDemoActivity main = start();
        // Opens the map settings directly, with no view argument.
        main.setupMapSettingsView(null);
        idle();
        main.getSupportFragmentManager().findFragmentByTag("WMMapSettingsFragment").getView().findViewById(R.id.categoryButton).performClick();
        idle();
        View screen = main.getSupportFragmentManager().findFragmentByTag("WMMapSettingsCategoriesFragment").getView();
        // none, then Sightseeing with its subcategories but Parks, then all
        screen.findViewById(R.id.checkbox_all).performClick();
        category(screen, "Sightseeing").findViewById(R.id.checkbox).performClick();
        // the tree takes the tap on the node that holds the row, and opens it
        View node = category(screen, "Sightseeing");
        // Climbs from the row to the first ancestor with a click listener. After clicking it,
        // Sightseeing is expanded and Parks' row can be found by category().
        while (!node.hasOnClickListeners()) {
            node = (View) node.getParent();
        }
        node.performClick();
        category(screen, "Parks").findViewById(R.id.checkbox).performClick();
        // Parks is unticked before "all" is clicked again and ticked after, so "all" reaches
        // subcategories left out earlier.
        assertFalse(((CheckBox) category(screen, "Parks").findViewById(R.id.checkbox)).isChecked());
        screen.findViewById(R.id.checkbox_all).performClick();
        assertTrue(((CheckBox) category(screen, "Parks").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void deepLinkCentresOnObject() throws Exception {
        start();
        // The link targets EventDemoActivity explicitly, and its last path segment, 2, is the
        // object the camera must centre on.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://guide.example/event_demo/o/2"))
                .setClass(RuntimeEnvironment.getApplication(), EventDemoActivity.class);
        EventDemoActivity main = Robolectric.buildActivity(EventDemoActivity.class, link).setup().get();
        // This screen is expected to show five markers once loaded.
        GoogleMap map = markers(main, 5);
        assertEquals(MObjects.getObject(2).getPosition(), map.getCameraPosition().target);
        link.setData(Uri.parse("https://guide.example/event_demo/o/99"));
        // For the link ending in 99, the activity is already finishing when setup returns.
        assertTrue(Robolectric.buildActivity(EventDemoActivity.class, link).setup().get().isFinishing());
    }

    /**
     * Clicks the first child of the container with the given id, then returns the next activity
     * intent queued on the main activity, or null if none was started.
     */
    private static Intent tapChild(EventDemoActivity main, View view, int id) {
        ((ViewGroup) view.findViewById(id)).getChildAt(0).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Same as tapChild, but clicks the view with the given id itself.
     */
    private static Intent tap(EventDemoActivity main, View view, int id) {
        view.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void objectDetailsActionsSendIntents() throws Exception {
        EventDemoActivity main = start();
        main.onShowObject(1);
        idle();
        View view = main.getSupportFragmentManager().findFragmentByTag("ObjectFragment").getView();
        assertEquals("Congress Hall", ((TextView) view.findViewById(R.id.restaurantName)).getText().toString());
        assertEquals("+48 22 123 45 67", ((TextView) view.findViewById(R.id.restaurantPhone)).getText().toString());
        Intent dial = tap(main, view, R.id.linearPhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI drops the spaces of the shown number: "+48 22 123 45 67" becomes
        // tel:+48221234567.
        assertEquals("tel:+48221234567", dial.getDataString());
        // The address row starts navigation to the object's coordinates.
        assertEquals("google.navigation:q=52.2297,21.0122", tap(main, view, R.id.linearAddress).getDataString());
        // The e-mail tap starts an intent that carries the mail intent in EXTRA_INTENT, as a
        // chooser does. The first recipient is read from that inner intent.
        Intent mail = tap(main, view, R.id.linearEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hall@guide.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://guide.example/hall", tap(main, view, R.id.linearBrowser).getDataString());
        assertEquals(SOGalleryActivity.class.getName(), tap(main, view, R.id.linearGallery).getComponent().getClassName());
        assertEquals(SOCommentsActivity.class.getName(), tapChild(main, view, R.id.commentsSection).getComponent().getClassName());
    }

    @Test
    public void objectPageLeftBeforeItsCommentsArrive() throws Exception {
        EventDemoActivity main = start();
        main.onShowObject(1);
        // Commits the page's fragment without calling idle(), so the page is open while its
        // comment request is still outstanding.
        main.getSupportFragmentManager().executePendingTransactions();
        // With the table emptied, any comment appearing later shows the request finished after the
        // page was left.
        MObjects.getDaoSession().getCommentsDao().deleteAll();
        // back at once: the comments asked for on opening arrive after the page has gone
        main.onBackPressed();
        await(() -> !CustomMObjects.getAllCommentsList(1, true).isEmpty());
        // The response arrives with no ObjectFragment attached.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ObjectFragment"));
    }

    /** Opens the object's page, taps "add comment", rates, writes and sends; returns the screen. */
    private static SOAddCommentActivity comment(EventDemoActivity main, float score, String text) {
        main.onShowObject(1);
        idle();
        View view = main.getSupportFragmentManager().findFragmentByTag("ObjectFragment").getView();
        Intent add = tap(main, view, R.id.button_add_comment);
        // The comment screen is built from the intent that the page's add button queued.
        SOAddCommentActivity screen = Robolectric.buildActivity(SOAddCommentActivity.class, add).setup().get();
        ((CustomRatingBar) screen.findViewById(R.id.ratingBar)).setScore(score);
        ((EditText) screen.findViewById(R.id.comment)).setText(text);
        screen.findViewById(R.id.button_add_comment).performClick();
        return screen;
    }

    /**
     * Returns the first comment on object 1 with exactly this text, or null.
     */
    private static comments find(String text) {
        for (comments single : CustomMObjects.getAllCommentsList(1, true)) {
            if (text.equals(single.getText())) {
                return single;
            }
        }
        return null;
    }

    @Test
    public void signedInUserCommentsAndTheListComesFromServer() throws Exception {
        EventDemoActivity main = start();
        main.onShowObject(1);
        idle();
        View view = main.getSupportFragmentManager().findFragmentByTag("ObjectFragment").getView();
        // without a user, adding a comment signs in first
        assertEquals(SOLoginActivity.class.getName(), tap(main, view, R.id.button_add_comment).getComponent().getClassName());
        signIn("Rita");
        SOAddCommentActivity add = comment(main, 0, "Lovely halls");
        await(add::isFinishing);
        // no star chosen still rates 1, the lowest score
        assertEquals(1, (int) find("Lovely halls").getScore());
        // the list comes from the server, even when the device has lost its copies (other tests may add more)
        view = main.getSupportFragmentManager().findFragmentByTag("ObjectFragment").getView();
        // The list's intent is taken before the local comments are deleted. The list screen can
        // therefore only show rows fetched after it opens.
        Intent open = tapChild(main, view, R.id.commentsSection);
        MObjects.getDaoSession().getCommentsDao().deleteAll();
        SOCommentsActivity list = Robolectric.buildActivity(SOCommentsActivity.class, open).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerViewComments);
        await(() -> rows.getAdapter().getItemCount() >= 3);
    }

    @Test
    public void expiredSessionLeavesCommentScreenUsable() throws Exception {
        EventDemoActivity main = start();
        signIn("Jan");
        UserPreferences user = UserPreferences.getInstance();
        // the server no longer knows the stored session
        user.setUser(user.getId(), user.getName(), user.getEmail(), "expired");
        SOAddCommentActivity add = comment(main, 4, "Nice halls");
        // The rejected send starts another activity from the comment screen. The screen still
        // stays open and its progress overlay is hidden.
        await(() -> shadowOf(add).getNextStartedActivity() != null);
        assertFalse(add.isFinishing());
        assertEquals(View.GONE, add.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void storedCommentWithoutRatingOpensForEditing() throws Exception {
        EventDemoActivity main = start();
        comments plain = new comments(null, 75L, "object", 1L, 1L, new Date(), new Date(), "Rita", "Congress Hall", "Quiet halls", null, 0);
        long id = MObjects.getDaoSession().getCommentsDao().insert(plain);
        // start() gets object 1, the inserted row's id and type "object", so the screen opens that
        // stored row for editing.
        SOAddCommentActivity.start(main, 1, id, "object", "Congress Hall");
        SOAddCommentActivity edit = Robolectric.buildActivity(SOAddCommentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Quiet halls", ((EditText) edit.findViewById(R.id.comment)).getText().toString());
        // The stored row has no rating, so the bar shows 0. That differs from the minimum of 1
        // applied when a comment is sent.
        assertEquals(0f, ((CustomRatingBar) edit.findViewById(R.id.ratingBar)).getScore(), 0f);
    }

    @Test
    public void failedCommentIsKeptAndSentAtNextStart() throws Exception {
        EventDemoActivity main = start();
        signIn("Olek");
        // The server URL is read from a system property. The original value is kept so it can be
        // put back.
        String server = System.getProperty(Configuration.SERVER_URL_PROPERTY);
        // the server can't be reached
        System.setProperty(Configuration.SERVER_URL_PROPERTY, server + "offline/");
        // MConnection.init runs again after the property change, so the connection is set up with
        // the offline URL.
        MConnection.init(RuntimeEnvironment.getApplication());
        SOAddCommentActivity add = comment(main, 9, "Sent later");
        await(add::isFinishing);
        // kept on the device, its rating cut to the highest score
        assertEquals(5, (int) UserDatabaseObjects.getComments("object", 1).get(0).getScore());
        // Restores the reachable URL before the restart, so the queued comment can go out.
        System.setProperty(Configuration.SERVER_URL_PROPERTY, server);
        // the next start sends it
        RuntimeEnvironment.getApplication().onCreate();
        // Sent means the comment is gone from the local queue and present in the comments list,
        // with its score still 5.
        await(() -> UserDatabaseObjects.getComments("object", 1).isEmpty() && find("Sent later") != null);
        assertEquals(5, (int) find("Sent later").getScore());
    }

    @Test
    public void photoReportIsSentWithAtMostThreePhotos() throws Exception {
        EventDemoActivity main = start();
        run(main, "showMap", "1", "ObjectsMapFragment");
        markers(main, 2);
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag("SOMapPagerFragment");
        Fragment page = pager.getChildFragmentManager().getFragments().get(0);
        // Fires the upload item on the pager's first page directly, with a RoboMenuItem carrying
        // the item's id.
        page.onOptionsItemSelected(new RoboMenuItem(WMObjectsWebDetailsFragment.MENU_ITEM_UPLOAD));
        SOSendPhotoActivity send = Robolectric.buildActivity(SOSendPhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // without a user it asks to sign in
        send.findViewById(R.id.button_upload).performClick();
        assertEquals(SOLoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        signIn("Piotr");
        // four photos chosen in the system picker, three taken
        send.findViewById(R.id.image1).performClick();
        // Four photos are chosen, and only three of them should be uploaded.
        pick(send, 4);
        ((EditText) send.findViewById(R.id.content)).setText("The lift is broken");
        send.findViewById(R.id.button_upload).performClick();
        await(send::isFinishing);
        assertEquals(send.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // the server keeps the three photos as sent (resized copies; the user's own photos stay as they were)
        List<String> stored = new ArrayList<>();
        // Byte arrays compare by identity, so each stored report image is turned into a string
        // with Arrays.toString. That lets contains match them by content.
        for (File file : new File(stubserver.StubServer.dataDir, "uploads").listFiles((d, name) -> name.matches("report-\\d+-image_\\d"))) {
            stored.add(Arrays.toString(Files.readAllBytes(file.toPath())));
        }
        for (int i = 0; i < 3; i++) {
            // Each of upload_0 to upload_2 in the cache must equal a file the server kept.
            File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload_" + i + ".png");
            assertTrue(stored.contains(Arrays.toString(Files.readAllBytes(sent.toPath()))));
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".png");
            // The user's originals are unchanged. photoN.png still has width 40 + N, so photo2.png
            // is 42 px wide.
            assertEquals(40 + i, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        }
    }

    /** The picker the activity has just started: the user chooses count photos in the system picker. */
    private static void pick(Activity activity, int count) throws Exception {
        // The photo screen has started ImagePickerActivity, which in turn starts the system
        // picker. Both hops are replayed in order.
        Intent choose = shadowOf(activity).getNextStartedActivity();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, choose).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivity();
        Intent chosen = new Intent();
        // photo(0) is always added, so at least one photo is picked even when count is 0 or 1.
        // Each further item adds photo(i), up to count - 1.
        chosen.setClipData(ClipData.newRawUri("photos", photo(0)));
        for (int i = 1; i < count; i++) {
            chosen.getClipData().addItem(new ClipData.Item(photo(i)));
        }
        // The system picker's answer goes to the picker first. The picker's own result intent is
        // then delivered to the activity that asked.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, chosen);
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static Uri photo(int i) throws Exception {
        // Writes a (40 + i) x 30 PNG to the files dir, so each photo has its own width. photo(1)
        // is 41 px wide.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void galleryPagesAndOwnGalleryChangesAvatar() throws Exception {
        // Signs in before start(), so the app starts with a user already present.
        signIn("Ewa");
        EventDemoActivity main = start();
        main.onShowObject(1);
        idle();
        View view = main.getSupportFragmentManager().findFragmentByTag("ObjectFragment").getView();
        SOGalleryActivity gallery = Robolectric.buildActivity(SOGalleryActivity.class, tap(main, view, R.id.linearGallery)).setup().get();
        ViewPager pages = (ViewPager) gallery.findViewById(R.id.pagerGallery);
        // Object 1's gallery has three pages.
        assertEquals(3, pages.getAdapter().getCount());
        // the pictures come from the server
        await(() -> ((ImageView) pages.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        RoboMenu menu = new RoboMenu(gallery);
        gallery.onCreateOptionsMenu(menu);
        // An object's gallery offers no avatar change.
        assertNull(menu.findItem(R.id.change_avatar));
        // the user's own picture, as the account screen opens it
        UserPreferences user = UserPreferences.getInstance();
        // Started with the user's name and image, the gallery treats the picture as the user's
        // own. It then adds change_avatar to the same RoboMenu, which the first gallery left
        // without it.
        SOGalleryActivity.start(main, user.getName(), user.getUserImage());
        SOGalleryActivity own = Robolectric.buildActivity(SOGalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        own.onCreateOptionsMenu(menu);
        own.onOptionsItemSelected(menu.findItem(R.id.change_avatar));
        pick(own, 1);
        // The upload is done when the progress bar is hidden. The drawer header's profile icon
        // then has photo0's width, 40, and the gallery shows one page.
        await(() -> own.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        Bitmap avatar = DrawerManager.getInstance().getHeader().getActiveProfile().getIcon().getBitmap();
        assertEquals(40, avatar.getWidth());
        assertEquals(1, ((ViewPager) own.findViewById(R.id.pagerGallery)).getAdapter().getCount());
    }
}
