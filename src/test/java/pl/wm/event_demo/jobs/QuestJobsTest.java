/*
 * Robolectric tests that drive the event demo activity through its trails, quests, quest results
 * and user results, asserting on views, markers, toasts, logs and stored rows. Small static
 * helpers carry every test: they find fragments by tag, read the map from its map fragment, move
 * the mock location, answer questions and close screens, and then let the main looper run. Tests
 * reach screens with the base class's run, open and start, then mimic lifecycle changes (pause and
 * stop, restart, recreate) to check the screens survive them. Each test that leaves its activity
 * running calls leave at the end.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.IntentHelper;
import pl.wm.coreguide.modules.quests.SOQuestPointScanner;
import pl.wm.coreguide.modules.quests.point.SOQuestQuestionFillFragment;
import pl.wm.coreguide.view.NSFloatingButton;
import pl.wm.database.quests_badges;
import pl.wm.database.quests_questions;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MQuestCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsPoints;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsResponse;

/** Trails with the audio guide, quests, quest results and high scores. */
public class QuestJobsTest extends AppTest {

    /**
     * Advances the paused main looper's clock by the given time, so tasks posted with delays up to
     * that time run as well as ready ones.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The map arrives only through a callback, so the one-slot array lets the anonymous class hand
     * it out; an array is needed because a captured local must be effectively final. If several
     * SupportMapFragment children exist, the last one found wins. With none, mapFragment stays
     * null and getMapAsync throws. The result is null if the callback has not run by the end of
     * idle().
     */
    private static GoogleMap mapOf(Fragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = null;
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                mapFragment = (SupportMapFragment) child;
            }
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /** Pauses and stops the screen, so no timer of it runs on into the next test. */
    private static void leave(Activity activity) {
        // Both calls go through instrumentation so the activity's own lifecycle callbacks run,
        // then idle() lets whatever they post finish before the test ends.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        idle();
    }

    /**
     * Builds a location under the provider name "test" and hands it to the fused location API as a
     * mock, then idles so listeners waiting on a position get it before the next step.
     */
    private static void moveTo(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationServices.FusedLocationApi.setMockLocation(null, location);
        idle();
    }

    /** Fills the sign-in screen shown by the activity as a new user and registers. */
    private static void register(EventDemoActivity activity, String email) throws Exception {
        // The name, e-mail and password fields are set straight on the views; ticking the register
        // box makes the sign button create a new account rather than sign in.
        Fragment login = top(activity, "WMLoginFragment");
        ((EditText) login.getView().findViewById(R.id.name)).setText("Quester");
        ((EditText) login.getView().findViewById(R.id.email)).setText(email);
        ((EditText) login.getView().findViewById(R.id.password)).setText("secret 1");
        ((CheckBox) login.getView().findViewById(R.id.register)).setChecked(true);
        login.getView().findViewById(R.id.button_sign).performClick();
        // Sign-up completes off the main flow, so the helper blocks until the user preferences
        // hold a user before idling the UI.
        await(() -> UserPreferences.getInstance().hasUser());
        idle();
    }

    /**
     * Returns null when no fragment carries that tag, which tests use in assertNull to prove a
     * screen never appeared.
     */
    private static Fragment top(EventDemoActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The system makes the screen again, as when the phone turns; returns the new one. */
    private static EventDemoActivity turn(EventDemoActivity activity) {
        // recreate destroys this instance, so the caller must use the returned activity
        // afterwards. Among resumed activities the last EventDemoActivity wins; null comes back if
        // none is resumed.
        activity.recreate();
        idle();
        EventDemoActivity turned = null;
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed instanceof EventDemoActivity) {
                turned = (EventDemoActivity) resumed;
            }
        }
        return turned;
    }

    private static Fragment child(Fragment parent) {
        // A point screen swaps its current question and closing view inside this container, so
        // child always yields the step on show now.
        return parent.getChildFragmentManager().findFragmentById(R.id.quest_point_container);
    }

    /** Opens the point from its marker and goes on to its questions. */
    private static Fragment openPoint(EventDemoActivity activity, GoogleMap map, int index) {
        // Marker index follows map.getMarkers() order; the quiz button on the details screen leads
        // to the point's questions, whose screen is returned.
        map.clickMarker(map.getMarkers().get(index));
        idle();
        top(activity, "SOQuestPointDetailsFragment").getView().findViewById(R.id.button_quiz).performClick();
        idle();
        return top(activity, "SOQuestPointFragment");
    }

    private static void select(Fragment question, int answer) {
        // Picks answer row number answer, counted from 0, submits it with the next button, and
        // waits 600 ms of looper time so the move to the following step runs before the caller
        // looks at child(point) again.
        LinearLayout answers = (LinearLayout) question.getView().findViewById(R.id.answersLayout);
        answers.getChildAt(answer).findViewById(R.id.answerLayout).performClick();
        question.getView().findViewById(R.id.button_next).performClick();
        idleFor(600);
    }

    private static void close(Fragment fragment) {
        // Waits 300 ms of looper time after closing so delayed work, such as a badge screen posted
        // back on the map, has run.
        fragment.getView().findViewById(R.id.button_close).performClick();
        idleFor(300);
    }

    @Test
    public void trailListOpensPointsWithAudioGuideAndObject() throws Exception {
        // Every source the shadow media player prepares is recorded here, and each is reported as
        // 3000 ms long with no preparation delay.
        final List<DataSource> played = new ArrayList<>();
        // File-descriptor sources are keyed by their offset alone, so a source built here from the
        // raw resource's descriptor equals the one the player was given.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        EventDemoActivity activity = start();
        Fragment list = run(activity, "showListTrails", "1", "WMTrailsListFragment");
        ListView listView = (ListView) list.getView().findViewById(R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        listView.performItemClick(null, 0, 0);
        idleFor(300);
        // the map fills the screen's area above the pager
        View screen = top(activity, "TrailPointMapCheckedFragment").getView();
        // The map's height is the drag layout's height less the bottom view's dimension; for
        // example an 800 px layout and a 200 px dimension give 600 px, which must equal both the
        // map's height and the top of the points list.
        int mapHeight = screen.findViewById(R.id.dragLayout).getHeight() - (int) activity.getResources().getDimension(R.dimen.f_map_single_trail_bottom_view_height);
        assertEquals(mapHeight, screen.findViewById(R.id.trail_point_map_content).getHeight());
        assertEquals(mapHeight, screen.findViewById(R.id.trail_point_points_content).getTop());
        GoogleMap map = mapOf(top(activity, "TrailPointMapFragment"));
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
        // the floating button and the description icon under it each take a tap
        NSFloatingButton button = (NSFloatingButton) screen.findViewById(R.id.floatingButton);
        // tapAt delivers a touch at the view's position, so these checks also prove the
        // description icon's tap is not taken by the floating button.
        tapAt(activity, button);
        assertTrue(button.isChecked());
        tapAt(activity, top(activity, "TrailPointMapFragment").getView().findViewById(R.id.icon_description));
        assertTrue(button.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Fragment pager = top(activity, "TrailPointMapPagerFragment");
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.pager);
        assertEquals(2, viewPager.getAdapter().getCount());
        Fragment point = pager.getChildFragmentManager().getFragments().get(0);
        assertEquals("Castle gate", ((TextView) point.getView().findViewById(R.id.name)).getText().toString());

        // The bundled file plays: assets://guide.wav is the raw resource guide
        point.getView().findViewById(R.id.audioButtonLayout).performClick();
        idle();
        AssetFileDescriptor raw = activity.getResources().openRawResourceFd(R.raw.guide);
        // The first prepared source must be the bundled guide, compared through the same
        // descriptor, start offset and length.
        assertEquals(DataSource.toDataSource(raw.getFileDescriptor(), raw.getStartOffset(), raw.getLength()), played.get(0));
        // The bar's maximum of 3 matches the 3000 ms duration reported above, counted in whole
        // seconds.
        assertEquals(3, ((ProgressBar) point.getView().findViewById(R.id.progressBar)).getMax());
        assertEquals(activity.getString(R.string.icon_pause), ((TextView) point.getView().findViewById(R.id.playButton)).getText().toString());

        // The object of the point opens on its map
        point.getView().findViewById(R.id.linearObject).performClick();
        idle();
        assertNotNull(top(activity, "ObjectsMapFragment"));
        activity.onBackPressed();
        idle();

        // The next point has its guide online
        point.getView().findViewById(R.id.playButton).performClick();
        viewPager.setCurrentItem(1);
        idle();
        Fragment second = pager.getChildFragmentManager().getFragments().get(1);
        second.getView().findViewById(R.id.audioButtonLayout).performClick();
        idle();
        // The last recorded source, not the first, is checked, since the first point's guide is
        // already in the list.
        assertEquals(DataSource.toDataSource("https://guide.example/audio/garden.mp3"), played.get(played.size() - 1));
        leave(activity);
    }

    @Test
    public void trailOpensFromMenuDeepLinkAndIntent() {
        EventDemoActivity activity = start();
        // The first of three routes to the same trail: a menu action with trail id 3.
        assertNotNull(run(activity, "showMapTrail", "3", "TrailPointMapCheckedFragment"));

        // A view link whose path is the app's path prefix followed by t/3 must open the same
        // checked map in a fresh activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://guide.example"
                + activity.getString(R.string.path_prefix) + "t/3"));
        EventDemoActivity linked = Robolectric.buildActivity(EventDemoActivity.class, link).setup().get();
        idle();
        assertNotNull(top(linked, "TrailPointMapCheckedFragment"));

        Intent intent = new Intent();
        // Trail 3 with point 7 given through the intent helper; the pager must then stand on index
        // 1, where that point is expected.
        IntentHelper.setShowTrailPointIntent(intent, 3, 7);
        EventDemoActivity shown = Robolectric.buildActivity(EventDemoActivity.class, intent).setup().get();
        idleFor(300);
        Fragment pager = top(shown, "TrailPointMapPagerFragment");
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void trailLeftAtOnceShowsItsMapOnReturn() {
        EventDemoActivity activity = start();
        // The activity is stopped right after the screen is asked for, before the test lets
        // anything settle.
        run(activity, "showMapTrail", "3", "TrailPointMapCheckedFragment");
        // Home is pressed before the map is in place; the app comes back later.
        leave(activity);
        // Delayed work runs while the activity is stopped; the restart, start and resume calls
        // that follow mimic a return from the home screen.
        idleFor(300);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
        assertNotNull(top(activity, "TrailPointMapFragment"));
        leave(activity);
    }

    @Test
    public void questPlayedPointByPointToBadgesAndResultId() throws Exception {
        EventDemoActivity activity = start();
        // The quest flow needs a signed-in user, so the login screen is opened and a new account
        // registered first.
        run(activity, "showLogin", "", "WMLoginFragment");
        register(activity, "quester@guide.example");
        Fragment list = run(activity, "showQuests", "", "WMQuestsListFragment");
        ListView listView = (ListView) list.getView().findViewById(R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        listView.performItemClick(null, 0, 0);
        idle();
        Fragment quest = top(activity, "SOQuestFragment");
        GoogleMap map = mapOf(quest);
        // The one quest has three points, one marker each, indexed 0 to 2 in the order used below.
        assertEquals(3, map.getMarkers().size());

        // Within 50 m of the first point it opens: one select question, answered right
        moveTo(52.2298, 21.0123);
        Fragment point = openPoint(activity, map, 0);
        select(child(point), 0);
        close(child(point));
        // Back on the map the first badge is awarded
        Fragment badges = top(activity, "SOQuestBadgesReceivedFragment");
        assertEquals("First steps", ((TextView) badges.getView().findViewById(R.id.name)).getText().toString());
        close(badges);

        // The second point needs its QR code too: a wrong one is refused
        moveTo(52.2320, 21.0140);
        // This point is opened by hand rather than with openPoint, because the quiz button first
        // leads to the QR scanner.
        map.clickMarker(map.getMarkers().get(1));
        idle();
        top(activity, "SOQuestPointDetailsFragment").getView().findViewById(R.id.button_quiz).performClick();
        idle();
        SOQuestPointScanner scanner = (SOQuestPointScanner) top(activity, "SOQuestPointScanner");
        // A result for another point is refused with a toast; the matching code that follows lets
        // the quiz button reach the questions.
        scanner.handleResult(new Result("WM-QUEST-1-POINT-3", null, null, BarcodeFormat.QR_CODE));
        assertEquals(activity.getString(R.string.quest_qr_wrong_code), ShadowToast.getTextOfLatestToast());
        scanner.handleResult(new Result("WM-QUEST-1-POINT-2", null, null, BarcodeFormat.QR_CODE));
        idle();
        top(activity, "SOQuestPointDetailsFragment").getView().findViewById(R.id.button_quiz).performClick();
        idle();
        point = top(activity, "SOQuestPointFragment");
        // its blank typed wrong at the first try: no score, in the app as on the server
        quests_questions fill = MObjects.getQuestQuestion(2);
        ((SOQuestQuestionFillFragment) child(point)).onFailure(fill, 4, "ZYGMUNTUS");
        child(point).getView().findViewById(R.id.button_next).performClick();
        idle();
        close(child(point));

        // The third point: two questions, the second answered wrong
        moveTo(52.2341, 21.0111);
        point = openPoint(activity, map, 2);
        select(child(point), 0);
        select(child(point), 1);
        close(child(point));

        // Finished: the results with the badges, and the id the server gives for the result
        Fragment results = top(activity, "SOQuestResultsFragment");
        assertEquals("57%", ((TextView) results.getView().findViewById(R.id.score)).getText().toString());
        assertEquals(3, ((LinearLayout) results.getView().findViewById(R.id.badgesLayout)).getChildCount());
        // The generate button asks the server for a result id; the id view is empty until the
        // answer comes back, hence the await.
        results.getView().findViewById(R.id.button_generate).performClick();
        TextView id = (TextView) results.getView().findViewById(R.id.userId);
        await(() -> id.getText().length() > 0);
        assertTrue(Long.parseLong(id.getText().toString()) > 1);
        // The stored score for that id must agree with what the app sent.
        assertEquals("20", stored("SELECT score FROM quest_results WHERE id = ?", id.getText().toString()));
        leave(activity);
    }

    @Test
    public void resultsClosedBeforeTheIdIsRefusedLeaveTheAppRunning() throws Exception {
        EventDemoActivity activity = start();
        // Signed out, so the server refuses the id
        activity.setupQuestResultsVerifyView(MObjects.getQuest(1), new ArrayList<quests_badges>());
        idle();
        top(activity, "SOQuestResultsFragment").getView().findViewById(R.id.button_generate).performClick();
        // Back is pressed right after the request is sent, so the callback arrives after the
        // results screen is gone; the test passes once the callback has logged under its tag and
        // nothing has thrown.
        activity.onBackPressed();
        idle();
        await(() -> !ShadowLog.getLogsForTag("MQuestCallback").isEmpty());
        leave(activity);
    }

    @Test
    public void resultsBadgesShownAgainWhenThePhoneTurns() throws Exception {
        EventDemoActivity activity = start();
        List<quests_badges> badges = MObjects.getQuest(1).getQuests_badgesList();
        // The quest's own badge list is shown, and its size is the count expected after
        // recreation.
        activity.setupQuestResultsVerifyView(MObjects.getQuest(1), badges);
        idle();
        EventDemoActivity turned = turn(activity);
        View results = top(turned, "SOQuestResultsFragment").getView();
        assertEquals(badges.size(), ((LinearLayout) results.findViewById(R.id.badgesLayout)).getChildCount());
        assertEquals(View.VISIBLE, results.findViewById(R.id.badges_label).getVisibility());
        leave(turned);
    }

    /** Opens the quest from its list and answers the question of its first point right. */
    private static Fragment firstPointAnswered(EventDemoActivity activity) {
        // The point screen is returned with its answer submitted but not closed, so each caller
        // chooses how to leave it.
        Fragment list = run(activity, "showQuests", "", "WMQuestsListFragment");
        ((ListView) list.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle();
        GoogleMap map = mapOf(top(activity, "SOQuestFragment"));
        moveTo(52.2298, 21.0123);
        Fragment point = openPoint(activity, map, 0);
        select(child(point), 0);
        return point;
    }

    @Test
    public void badgesReceivedShownAgainWhenThePhoneTurns() throws Exception {
        EventDemoActivity activity = start();
        close(child(firstPointAnswered(activity)));
        assertNotNull(top(activity, "SOQuestBadgesReceivedFragment"));
        EventDemoActivity turned = turn(activity);
        assertNotNull(top(turned, "SOQuestBadgesReceivedFragment").getView());
        assertEquals("First steps", ((TextView) top(turned, "SOQuestBadgesReceivedFragment").getView().findViewById(R.id.name)).getText().toString());
        leave(turned);
    }

    @Test
    public void questLeftRightAfterItsFirstBadge() throws Exception {
        EventDemoActivity activity = start();
        Fragment point = firstPointAnswered(activity);
        // back on the map the badge is announced after a moment; the user leaves the quest before it
        child(point).getView().findViewById(R.id.button_close).performClick();
        idle();
        activity.onBackPressed();
        idleFor(300);
        assertNull(top(activity, "SOQuestBadgesReceivedFragment"));
        leave(activity);
    }

    @Test
    public void userResultsAfterSignInShowSummaryAndHighScores() throws Exception {
        EventDemoActivity activity = start();
        // Asking for user results while signed out leads to the login screen first; registering
        // then moves on to the results.
        assertNotNull(run(activity, "showUserResult", "", "WMLoginFragment"));
        register(activity, "results@guide.example");
        await(() -> top(activity, "WMUserResultsFragment") != null
                && top(activity, "WMUserResultsFragment").getView().findViewById(R.id.textview_quest_progress) != null);
        Fragment results = top(activity, "WMUserResultsFragment");
        // A newly registered user starts with no quests done and no score out of the totals shown.
        assertEquals("0/3", ((TextView) results.getView().findViewById(R.id.textview_quest_progress)).getText().toString());
        assertEquals("0/35", ((TextView) results.getView().findViewById(R.id.textview_quest_score)).getText().toString());
        RecyclerView scores = (RecyclerView) results.getView().findViewById(R.id.recyclerview_high_score);
        // the seeded result at least; other tests' players may stand there too
        assertTrue(scores.getAdapter().getItemCount() >= 1);
        // A row is as wide as its texts; the score stands apart from the name.
        scores.measure(0, 0);
        scores.layout(0, 0, 480, 800);
        TextView name = (TextView) scores.getChildAt(0).findViewById(R.id.textview_user_name);
        TextView score = (TextView) scores.getChildAt(0).findViewById(R.id.textview_user_score);
        // The gap from the name's right edge to the score's text must be at least 8 dp; at density
        // 1.5 that is 12 px.
        assertTrue(score.getLeft() + score.getPaddingLeft() - name.getRight() >= 8 * activity.getResources().getDisplayMetrics().density);
        // The ripple layout hands its click listener to its child
        ((ViewGroup) results.getView().findViewById(R.id.layout_high_scores)).getChildAt(0).performClick();
        idle();
        assertNotNull(top(activity, "WMHighScoresFragment"));

        // A fast finish (10 minutes) with a low score, the first point only: the time badge and that point's
        // visit badge; neither the score badge nor the badge of all points.
        boolean[] saved = new boolean[1];
        // Seconds since the epoch; the start 600 s earlier gives the ten-minute run.
        long end = System.currentTimeMillis() / 1000;
        // Quest 1 with point 1 visited and its one answer marked right is posted straight through
        // the connection, and the flag in a one-slot array records success for the await below.
        MConnection.get().postQuestInfo(new MQuestsPoints(1, end - 600, end, Arrays.asList(1L),
                Arrays.asList(new MQuestsPoints.Answer(1, true))), new MQuestCallback<MQuestsResponse>() {
            @Override
            protected void onMSuccess(MQuestsResponse body) {
                saved[0] = true;
            }
        });
        await(() -> saved[0]);
        Fragment again = run(activity, "showUserResult", "", "WMUserResultsFragment");
        await(() -> again.getView().findViewById(R.id.layout_badges_row) != null);
        ViewGroup badges = (ViewGroup) again.getView().findViewById(R.id.layout_badges_row);
        List<String> received = new ArrayList<>();
        for (int i = 0; i < badges.getChildCount(); i++) {
            // A badge drawn without a color filter counts as received; sorting the names makes the
            // check independent of row order.
            if (((ImageView) badges.getChildAt(i).findViewById(R.id.image)).getColorFilter() == null) {
                received.add(((TextView) badges.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
        }
        Collections.sort(received);
        assertEquals(Arrays.asList("First steps", "Sprinter"), received);
    }

    @Test
    public void userResultsLeftBeforeTheSummaryArrives() throws Exception {
        // The user is signed in before the activity starts, so the results screen opens without
        // the login step.
        signIn("Leaving Quester");
        EventDemoActivity activity = start();
        assertNotNull(open(activity, "showUserResult", "", "WMUserResultsFragment"));
        // the user goes on to the quests before the summary is back
        assertNotNull(open(activity, "showQuests", "", "WMQuestsListFragment"));
        // Real time passes, not looper time, then idle() handles anything posted back meanwhile;
        // the results screen must stay gone after the user moved to the quests.
        Thread.sleep(1500);
        idle();
        assertNull(top(activity, "WMUserResultsFragment"));
    }

    @Test
    public void userResultsShownAfterReturningFromTheBackground() throws Exception {
        signIn("Away Quester");
        EventDemoActivity activity = start();
        Fragment results = open(activity, "showUserResult", "", "WMUserResultsFragment");
        // Home is pressed before the summary is back; the app comes back later.
        leave(activity);
        // While stopped, the test waits until the results fragment has put a child fragment in its
        // root layout, then resumes the activity.
        await(() -> results.getChildFragmentManager().findFragmentById(R.id.layout_root) != null);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
        // The summary filled in while in the background must be on screen after the return.
        assertEquals("0/3", ((TextView) results.getView().findViewById(R.id.textview_quest_progress)).getText().toString());
        leave(activity);
    }

    @Test
    public void userResultsShownOnceWhenThePhoneTurns() throws Exception {
        signIn("Turning Quester");
        EventDemoActivity activity = start();
        Fragment results = run(activity, "showUserResult", "", "WMUserResultsFragment");
        View progress = results.getView().findViewById(R.id.progressLayout);
        // The progress view disappears once the summary has been shown; its child count is the
        // baseline.
        await(() -> progress.getVisibility() == View.GONE);
        int shown = ((ViewGroup) results.getView().findViewById(R.id.layout_root)).getChildCount();
        // the system makes the screen again and the summary is asked for again
        EventDemoActivity turned = turn(activity);
        Fragment again = top(turned, "WMUserResultsFragment");
        View progressAgain = again.getView().findViewById(R.id.progressLayout);
        await(() -> progressAgain.getVisibility() == View.GONE);
        // After recreation the summary is asked for again, and the root must hold the same number
        // of children rather than a second copy.
        assertEquals(shown, ((ViewGroup) again.getView().findViewById(R.id.layout_root)).getChildCount());
    }
}
