/*
 * Robolectric tests that drive the demo activity through the events programme: the home screen's
 * sections and rows, an item's details and rating, the starred "my programme" with reminders and
 * text or photo notes, and the events list with its filter and calendar export. Small helpers find
 * the sections, lay out their lists so rows exist, and read row texts. Any test that opens an item
 * puts its host activity into the static hosts list, and settle pops those back stacks after each
 * test. MediaScanner is registered under the media store's authority only by the photo test.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.modules.events.WMEventsListFragment;
import pl.wm.coreguide.modules.events.WMEventsPagerFragment;
import pl.wm.coreguide.modules.events.program.EventElementFavoriteFragment;
import pl.wm.coreguide.modules.events.program.EventElementFragment;
import pl.wm.coreguide.modules.events.program.WMEventProgramVoteFragment;
import pl.wm.coreguide.modules.events.program.alert.SOMenuService;
import pl.wm.coreguide.modules.lists.WMListElementFragmentPeople;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.events;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

/** The programme, its items, "my programme" with notes and reminders, the events. */
public class ProgrammeJobsTest extends AppTest {

    /** Screens that showed an item: its countdown timer ends with the test, not in the next one. */
    private static final List<FragmentActivity> hosts = new ArrayList<>();

    /**
     * Once the answers on their way have landed, the item goes: it is added with the back stack, so
     * only popping it destroys it, which cancels its timer.
     */
    @After
    @Override
    public void settle() throws Exception {
        super.settle();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the host's back stack, not
        // only the top one.
        for (FragmentActivity host : hosts) {
            host.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The list is static and so outlives each test instance; clearing it keeps the next test
        // from popping hosts that are already finished.
        hosts.clear();
    }

    /**
     * Keeps only the EventElementFragment children and skips any other child fragments, in the
     * order the child manager returns them. Tests index the result by position, so index 1 is the
     * second section.
     */
    private static List<EventElementFragment> days(Fragment programme) {
        List<EventElementFragment> result = new ArrayList<>();
        for (Fragment f : programme.getChildFragmentManager().getFragments()) {
            if (f instanceof EventElementFragment) {
                result.add((EventElementFragment) f);
            }
        }
        return result;
    }

    private static RecyclerView rows(Fragment section) {
        // The events list keeps its rows under recyclerView, while every other section uses
        // event_element.
        RecyclerView list = (RecyclerView) section.getView().findViewById(
                section instanceof WMEventsListFragment ? R.id.recyclerView : R.id.event_element);
        // A RecyclerView only creates and binds child views during layout, so without this
        // getChildAt would find no rows; the 5000 height leaves room for the rows the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static String text(View root, int id) {
        // The cast throws if the id is missing or is not a TextView, which fails the test early.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A row of the conference's programme on the home screen (row 1 is item 2, the keynote). */
    private static View homeRow(EventDemoActivity main, int row) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment");
        return rows(days(home).get(1)).getChildAt(row);
    }

    private static WMEventProgramVoteFragment openKeynote(EventDemoActivity main) {
        // Registered before the click so that settle pops this host's back stack even if an
        // assertion fails later in the test.
        hosts.add(main);
        homeRow(main, 1).performClick();
        // Lets the click's fragment transaction commit, so the item can be found by its tag; the
        // tag differs from the class name, and the cast relies on it.
        idle();
        return (WMEventProgramVoteFragment) main.getSupportFragmentManager().findFragmentByTag("WMEventProgramFragment");
    }

    @Test
    public void homeShowsProgrammeByDayAndStarsAnItem() {
        EventDemoActivity main = start();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment");
        List<EventElementFragment> days = days(home);
        // One section per event by start date, each with its items by start time.
        assertEquals(4, days.size());
        assertEquals("Winter Fair 2020", text(days.get(0).getView(), R.id.event_subtitle));
        assertEquals("Tech Conference 2030", text(days.get(1).getView(), R.id.event_subtitle));
        RecyclerView list = rows(days.get(1));
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("09:00", text(list.getChildAt(0), R.id.event_element_time_start));
        assertEquals("Keynote: Cities of the future", text(list.getChildAt(1), R.id.event_element_title));
        assertEquals(0, rows(days.get(2)).getAdapter().getItemCount());

        // The star is written at once, as the assertion before idle shows; idle then lets the
        // snackbar appear, and its action removes the star again.
        list.getChildAt(1).findViewById(R.id.event_element_favorite).performClick();
        assertTrue(UserDatabaseObjects.isFavourite("events_program", 2));
        idle();
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertFalse(UserDatabaseObjects.isFavourite("events_program", 2));
    }

    @Test
    public void homeShowsEachDayOnceAfterRotation() {
        // A second activity is built from the first one's intent and recreated, as on rotation; a
        // count other than 4 would mean the restored day fragments were added again.
        ActivityController<EventDemoActivity> turned = Robolectric.buildActivity(EventDemoActivity.class, start().getIntent()).setup();
        idle();
        turned.recreate();
        idle();
        assertEquals(4, days(turned.get().getSupportFragmentManager().findFragmentByTag("WMProgramFragment")).size());
    }

    @Test
    public void itemShowsDetailsAndAsksToSignInBeforeRating() throws Exception {
        EventDemoActivity main = start();
        WMEventProgramVoteFragment item = openKeynote(main);
        View v = item.getView();
        // Added over the programme, the item hides it and takes the taps.
        assertEquals(PixelFormat.OPAQUE, v.getBackground().getOpacity());
        assertTrue(v.isClickable());
        // startsWith lets the field carry more text after the day and the time range.
        assertTrue(text(v, R.id.hours).startsWith("20.05.2030 | 09:30 - 10:30"));
        assertEquals("How data shapes our cities.", text(v, R.id.description));
        // The place names are compared against the stored item 2 rather than literals, so they
        // follow the data.
        assertEquals(CustomMObjects.getEventProgram(2).getObjects().getName(), text(v, R.id.place));
        assertEquals(CustomMObjects.getEventProgram(2).getObjects_places().getName(), text(v, R.id.place_plan));
        // The average score loads asynchronously and reads 0.0 until it arrives, so the test waits
        // for the change before checking the exact value.
        await(() -> !text(v, R.id.averageScore_event).equals("0.0"));
        assertEquals("4.0", text(v, R.id.averageScore_event));

        ListView speakers = (ListView) v.findViewById(R.id.list);
        assertEquals(1, speakers.getAdapter().getCount());
        // Position 0 is the item's only speaker; the pager it opens shows that person first.
        speakers.performItemClick(null, 0, 0);
        idle();
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag("WMListElementPagerFragment");
        assertTrue(pager.getChildFragmentManager().getFragments().get(0) instanceof WMListElementFragmentPeople);

        v.findViewById(R.id.place_layout).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ObjectFragment"));
        v.findViewById(R.id.place_plan_layout).performClick();
        idle();
        boolean plan = false;
        // The plan fragment's tag only starts with ObjectsPlanFragment, so every fragment is
        // checked and the results are ORed together.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            plan |= f.getTag().startsWith("ObjectsPlanFragment");
        }
        assertTrue(plan);

        // With no user signed in, a tap on the rating bar opens the sign-in prompt instead of
        // rating.
        v.findViewById(R.id.ratingBar_event).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.login_to_rate), text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void signedInUserRatesAnItem() throws Exception {
        EventDemoActivity main = start();
        // The address carries nanoTime so each run registers a new account; errors are ignored,
        // and the test waits on hasUser instead of on the callback.
        MClient.get().registerInWMobi("Rater", "rater" + System.nanoTime() + "@example.org", "secret", new MAuthCallback<MAuth>() {
            @Override
            public void onMError(String message) {
            }
        });
        await(() -> UserPreferences.getInstance().hasUser());
        WMEventProgramVoteFragment item = openKeynote(main);
        View v = item.getView();
        // Waits for the server's average of 4.0 before rating, so the later change to 3.0 can only
        // come from this user's vote.
        await(() -> text(v, R.id.averageScore_event).equals("4.0"));
        CustomRatingBar bar = (CustomRatingBar) v.findViewById(R.id.ratingBar_event);
        // The bar needs a size so that the touch's x maps to a score; x = 150 on a 500-wide bar
        // counts as 2, as the final assertion shows.
        bar.layout(0, 0, 500, 50);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a single tap on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 10, 0));
        assertTrue(v.findViewById(R.id.send_rate).isEnabled());
        v.findViewById(R.id.send_rate).performClick();
        // Posted to the server; the reloaded list holds the user's rating: (4 + 2) / 2.
        await(() -> text(v, R.id.averageScore_event).equals("3.0"));
        // Once the rating is sent, the send button is hidden and the bar keeps the chosen score.
        assertEquals(View.GONE, v.findViewById(R.id.send_rate).getVisibility());
        assertEquals(2f, bar.getScore(), 0f);
    }

    @Test
    public void myProgrammeKeepsStarredItemsNotesAndReminders() throws Exception {
        EventDemoActivity main = start();
        // Stars rows 1 and 4 of the conference section, which the list below shows as the keynote
        // and the audio guides lecture.
        homeRow(main, 1).findViewById(R.id.event_element_favorite).performClick();
        homeRow(main, 4).findViewById(R.id.event_element_favorite).performClick();
        Fragment mine = run(main, "showEventsFavourite", "", "WMProgramFragment");
        // The starred list is the first child of the screen that run returns.
        EventElementFavoriteFragment fav = (EventElementFavoriteFragment) mine.getChildFragmentManager().getFragments().get(0);
        // Only the starred items, by start.
        RecyclerView list = rows(fav);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Keynote: Cities of the future", text(list.getChildAt(0), R.id.event_element_title));
        assertEquals("Lecture: Audio guides", text(list.getChildAt(1), R.id.event_element_title));

        // A reminder 10 minutes before: the alarm, then the notification that opens the item.
        list.getChildAt(0).findViewById(R.id.event_element_alarm).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 2 is the choice that the assertion below proves to mean 10 minutes: item 2's start
        // minus 600000 ms.
        dialog.setSelectedIndex(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(CustomMObjects.getEventProgram(2).getTime_from().getTime() - TimeUnit.MINUTES.toMillis(10),
                alarm.triggerAtTime);
        // The intent saved in the alarm's PendingIntent is handed straight to SOMenuService, as
        // when the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildIntentService(SOMenuService.class, fired).create().handleIntent();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 2, the same as the item's id.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Keynote: Cities of the future", shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The activity opened from the notification shows the item too, so its back stack is
        // popped in settle as well.
        hosts.add(opened);
        idle();
        assertNotNull(opened.getSupportFragmentManager().findFragmentByTag("WMEventProgramFragment"));

        // A text note is added, edited and shared, and kept for the next visit.
        fav.getView().findViewById(R.id.event_note).performClick();
        fav.getView().findViewById(R.id.new_note).performClick();
        idle();
        writeNote(main, "Questions", "Ask about open data");
        RecyclerView notes = rows(fav);
        assertEquals(1, notes.getAdapter().getItemCount());
        // Editing the note and saving it again keeps the count at 1, so an edit replaces the note
        // instead of adding one.
        notes.getChildAt(0).findViewById(R.id.edit).performClick();
        idle();
        writeNote(main, "Questions for Anna", "Ask about open data");
        notes = rows(fav);
        assertEquals(1, notes.getAdapter().getItemCount());
        assertEquals("Questions for Anna", text(notes.getChildAt(0), R.id.title_note));
        notes.getChildAt(0).findViewById(R.id.share).performClick();
        // The share is an ACTION_SEND whose text extra is the note's body, not its title.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ask about open data", share.getStringExtra(Intent.EXTRA_TEXT));

        mine = run(main, "showEventsFavourite", "", "WMProgramFragment");
        fav = (EventElementFavoriteFragment) mine.getChildFragmentManager().getFragments().get(0);
        // A new favourites instance is opened, so notes are chosen again before the kept note is
        // read.
        fav.getView().findViewById(R.id.event_note).performClick();
        assertEquals("Questions for Anna", text(rows(fav).getChildAt(0), R.id.title_note));
    }

    @Test
    public void textNoteWithAColonIsSharedAsText() {
        EventDemoActivity main = start();
        Fragment mine = run(main, "showEventsFavourite", "", "WMProgramFragment");
        EventElementFavoriteFragment fav = (EventElementFavoriteFragment) mine.getChildFragmentManager().getFragments().get(0);
        fav.getView().findViewById(R.id.event_note).performClick();
        fav.getView().findViewById(R.id.new_note).performClick();
        idle();
        writeNote(main, "Plan", "Keynote: hall A");
        rows(fav).getChildAt(0).findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("Keynote: hall A", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The device's media scanner, which the platform asks about a camera's file output. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call with EXTRA_STREAM set to a file URI built from arg, read as a
            // path; the other methods return null or 0.
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoNoteIsTakenRenamedAndSharedAsAStream() throws Exception {
        // The provider is registered before the activity starts, so the app's media store calls
        // reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        EventDemoActivity main = start();
        Fragment mine = run(main, "showEventsFavourite", "", "WMProgramFragment");
        EventElementFavoriteFragment fav = (EventElementFavoriteFragment) mine.getChildFragmentManager().getFragments().get(0);
        fav.getView().findViewById(R.id.event_note).performClick();
        fav.getView().findViewById(R.id.new_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes a 4x4 PNG to the path the app put in EXTRA_OUTPUT, then returns
        // RESULT_OK with null data, so the app must find the photo at the output it chose.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream photo = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        photo.close();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        View row = rows(fav).getChildAt(0);
        // A photo note shows its image view in the row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.note_photo).getVisibility());
        row.findViewById(R.id.edit).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) rename.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Stage");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        row = rows(fav).getChildAt(0);
        assertEquals("Stage", text(row, R.id.title_note));
        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must point to a file that still exists after the rename.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }

    private static void writeNote(EventDemoActivity main, String title, String note) {
        // The note editor is looked up by its tag on the activity's own fragment manager.
        Fragment editor = main.getSupportFragmentManager().findFragmentByTag("EventNoteFragment");
        ((EditText) editor.getView().findViewById(R.id.note_title)).setText(title);
        ((EditText) editor.getView().findViewById(R.id.note_contents)).setText(note);
        // Clicking the menu item with id 401 is what makes the note show up in the lists above;
        // assertTrue fails if the activity did not handle the click.
        assertTrue(shadowOf(main).clickMenuItem(401));
        idle();
    }

    @Test
    public void eventsListFilterAndEventWithCalendar() {
        EventDemoActivity main = start();
        Fragment list = run(main, "showEvents", "", "WMEventsListFragment");
        RecyclerView rows = rows(list);
        // Unfiltered, the list shows every event from CustomMObjects.
        assertEquals(CustomMObjects.getAllEvents().size(), rows.getAdapter().getItemCount());
        // The community filter: all, "special" (no community), Downtown, Riverside.
        assertTrue(shadowOf(main).clickMenuItem(303));
        MaterialDialog filter = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 3 is Riverside in the order above, which leaves one event, City Run.
        filter.setSelectedIndex(3);
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        rows = rows(list);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Tapping that row opens the event pager with the event's name as its subtitle.
        rows.getChildAt(0).performClick();
        idle();
        WMEventsPagerFragment pager = (WMEventsPagerFragment) main.getSupportFragmentManager().findFragmentByTag("WMEventsPagerFragment");
        assertEquals("City Run", pager.getSubtitle());

        // Opens event 3 directly; its pager's first child page holds the share and calendar
        // controls.
        pager = (WMEventsPagerFragment) run(main, "showEvent", "3", "WMEventsPagerFragment");
        assertEquals("Open-air Concert", pager.getTitle());
        events concert = CustomMObjects.getEvent(3);
        View page = pager.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals(main.getString(R.string.share), text(page, R.id.button_share));
        // The calendar tap starts ACTION_EDIT with the title and the begin and end times in
        // milliseconds from the event's dates; getLongExtra's default of 0 makes a missing extra
        // fail the comparison.
        page.findViewById(R.id.calendar_layout).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Open-air Concert", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(concert.getDate_from().getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(concert.getDate_to().getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
