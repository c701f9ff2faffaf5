/*
 * Drives the list, news and poll screens through menu actions and checks what they show and what
 * they open, against the replacement server's data. The helpers idle before looking fragments up
 * by tag, take a list screen's ListView, tap rows by building each row's view from the adapter,
 * and join a row's visible texts. page opens a list, taps a row and measures the element pager so
 * that its first page exists. The poll helpers sign a user in, open the poll list, tap a row and
 * wait for the survey's questions or results sub-fragment. Two tests pause and stop the activity,
 * or recreate it, while the questions are still loading. The assertions depend on ids and counts
 * in the server data, such as list 4 having three elements.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.lists.WMListElementFragment;
import pl.wm.coreguide.modules.lists.WMListElementFragmentPeople;
import pl.wm.coreguide.modules.lists.WMListElementPercentageFragment;
import pl.wm.coreguide.modules.lists.WMListElementWebMixedFragment;
import pl.wm.database.lists_elements;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPollResults;
import pl.wm.mobilneapi.network.models.PollResponse;
import pl.wm.mobilneapi.network.models.QuestionResponse;
import pl.wm.mobilneapi.network.models.QuestionResponseSelect;

/** Lists and list elements, the news feed, polls. */
public class ContentJobsTest extends AppTest {

    /**
     * Idling first lets any pending transaction commit, so the fragment it added can be found.
     */
    private static Fragment top(EventDemoActivity a, String tag) {
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Every list screen used here shows its rows in a ListView with the id list.
     */
    private static ListView rows(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.list);
    }

    /**
     * The row view comes from the adapter, not from a laid-out child, so any position can be
     * tapped; the id passed equals the position. Idling before makes the adapter current, and
     * idling after commits what the tap opened.
     */
    private static void tap(ListView list, int position) {
        idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The texts of a row's views that are not hidden. */
    private static String shown(View view) {
        // A view that is not VISIBLE contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each TextView's text is followed by a bar, so assertions can match whole values, for
        // example "Project A: Bike lanes|".
        String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        // The loop condition also checks for a ViewGroup, so a view that is not a group adds no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += shown(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static Fragment page(EventDemoActivity a, String list, int row) throws Exception {
        Fragment f = run(a, "showList", list, "WMListFragment");
        assertNotNull(f);
        tap(rows(f), row);
        Fragment pager = a.getSupportFragmentManager().findFragmentByTag("WMListElementPagerFragment");
        assertNotNull(pager);
        // The pager adds its pages when it is measured.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        pager.getView().measure(size, size);
        idle();
        // The first child fragment is the first page the pager created, which is the tapped
        // element's page when row 0 is tapped.
        return pager.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void listElementsPagesAndLinks() throws Exception {
        EventDemoActivity a = start();
        // The list's elements come from the server and are stored: a removed one is back.
        CustomMObjects.getDaoSession().getLists_elementsDao().deleteByKey(43L);
        Fragment list = run(a, "showList", "4", "WMListFragment");
        // Three rows are present once the server's elements have been stored and shown.
        await(() -> rows(list).getAdapter().getCount() == 3);
        assertNotNull(CustomMObjects.getListElement(43L));
        // A row shows the name and description, not the raw content; progress rows show theirs.
        String row = shown(rows(list).getAdapter().getView(0, null, rows(list)));
        // The row text is the assertion message, so a failure shows what was displayed.
        assertTrue(row, row.contains("Project A: Bike lanes|") && row.contains("More bike lanes downtown|"));
        assertFalse(row, row.contains("<p>") || row.contains("12 km"));
        Fragment progress = run(a, "showList", "5", "WMListFragment");
        // Row 1 of list 5, a progress list, shows its percentage.
        assertTrue(shown(rows(progress).getAdapter().getView(1, null, rows(progress))).contains("60%"));

        // Each kind of list opens its own page fragment class; list 7 must open the base class
        // exactly, not a subclass of it.
        assertTrue(page(a, "4", 0) instanceof WMListElementWebMixedFragment);
        assertTrue(page(a, "1", 0) instanceof WMListElementFragmentPeople);
        assertTrue(page(a, "5", 0) instanceof WMListElementPercentageFragment);
        Fragment plain = page(a, "7", 0);
        assertEquals(WMListElementFragment.class, plain.getClass());
        // A community element links to its events, its news and its map.
        Fragment pager = a.getSupportFragmentManager().findFragmentByTag("WMListElementPagerFragment");
        // Options 260, 280 and 300 go to the pager left by opening list 7, and each leads to
        // another screen found by its tag.
        pager.onOptionsItemSelected(new RoboMenuItem(260));
        assertNotNull(top(a, "WMEventsListFragment"));
        pager.onOptionsItemSelected(new RoboMenuItem(280));
        assertNotNull(top(a, "NewsFragment"));
        pager.onOptionsItemSelected(new RoboMenuItem(300));
        assertNotNull(top(a, "ObjectsMapFragment"));

        // A list element's button runs its action (showText 2).
        Fragment project = page(a, "4", 0);
        // The layout holds one view per action button of the element; top idles, so the fragment
        // the first one opens has been committed.
        LinearLayout buttons = (LinearLayout) project.getView().findViewById(R.id.buttons_layout);
        buttons.getChildAt(0).performClick();
        assertNotNull(top(a, "SOPageFragment"));

        // Contact rows open nothing.
        Fragment contacts = run(a, "showList", "2", "WMListFragment");
        await(() -> rows(contacts).getAdapter().getCount() >= 3);
        // The pager from earlier is kept; the same instance after the tap shows that the contact
        // row opened nothing.
        Fragment before = top(a, "WMListElementPagerFragment");
        tap(rows(contacts), 1);
        assertTrue(before == top(a, "WMListElementPagerFragment"));

        // Gallery rows open the gallery.
        Fragment gallery = run(a, "showList", "6", "WMListFragment");
        tap(rows(gallery), 0);
        // The gallery is a separate activity, so it appears as a started intent and not as a
        // fragment.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SOGalleryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void floorPlanList() {
        EventDemoActivity a = start();
        // The tag is empty because the plan fragment's tag carries more after its name; the
        // fragments are scanned with startsWith instead.
        run(a, "showList", "138", "");
        boolean plan = false;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            plan |= f.getTag() != null && f.getTag().startsWith("ObjectsPlanFragment");
        }
        assertTrue(plan);
    }

    @Test
    public void voteIsRefusedTheSecondTime() throws Exception {
        // Signing in before start makes the main screen open with a user.
        signIn("Vera Voter");
        EventDemoActivity a = start();
        Fragment project = page(a, "4", 0);
        View rate = project.getView().findViewById(R.id.rate);
        // Rate opens a confirmation dialog; accepting it sends a vote for element 41, the one on
        // list 4's first page.
        rate.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        long me = UserPreferences.getInstance().getId();
        // The local vote record appears once the vote has been handled.
        await(() -> UserDatabaseObjects.hasUserVotedForThis(me, CustomMObjects.getListElement(41L)));
        rate.performClick();
        // The second tap is answered at once from the local record, with no dialog and no request.
        assertEquals(a.getString(R.string.toast_voting_already_voted), ShadowToast.getTextOfLatestToast());

        // Without the local record (another device) the server refuses the second vote.
        UserDatabaseObjects.getDaoSession().getVotesDao().deleteAll();
        // Resetting makes the following await wait for a new toast, not the earlier one.
        ShadowToast.reset();
        rate.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.toast_voting_already_voted), ShadowToast.getTextOfLatestToast());
        // The server's refusal also writes the local vote record again.
        assertTrue(UserDatabaseObjects.hasUserVotedForThis(me, CustomMObjects.getListElement(41L)));
    }

    @Test
    public void searchAndCategoryFilter() throws Exception {
        EventDemoActivity a = start();
        Fragment list = run(a, "showList", "4", "WMListFragment");
        // Case-insensitive, on the name or the description, not the content; empty shows all.
        // The filter is applied again while waiting: the server's answer resets the rows.
        String[] terms = {"BIKE", "gardens", "sand", ""};
        // The counts pair with the terms by index: "BIKE" expects 1 row, "sand" 0, and the empty
        // term all 3.
        int[] counts = {1, 1, 0, 3};
        for (int i = 0; i < terms.length; i++) {
            String term = terms[i];
            int count = counts[i];
            // The lambda filters again on each poll, because the await loop keeps going until the
            // count matches.
            await(() -> {
                ((Filterable) rows(list).getAdapter()).getFilter().filter(term);
                idle();
                return rows(list).getAdapter().getCount() == count;
            });
        }

        Fragment contacts = run(a, "showList", "2", "WMListFragment");
        // Option 504 opens the category dialog of the contacts list.
        contacts.onOptionsItemSelected(new RoboMenuItem(504));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(2);   // show all, Organisers, Partners
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Only one contact remains after choosing the category at index 2.
        assertEquals(1, rows(contacts).getAdapter().getCount());
        assertEquals("City tourist office", ((lists_elements) rows(contacts).getAdapter().getItem(0)).getName());
    }

    @Test
    public void newsMergesPanelPageFeedAndTimeline() throws Exception {
        EventDemoActivity a = start();
        // open is used, not run, so the main looper is not idled and the server's answers stay
        // queued.
        Fragment news = open(a, "showList", "3", "NewsFragment");
        RecyclerView feed = (RecyclerView) news.getView().findViewById(R.id.recycler_news);
        // The server's answers wait for the main thread: only the list's own items are shown.
        Thread.sleep(1500);
        assertEquals(2, feed.getAdapter().getItemCount());
        // Two list items, two page posts, one tweet, newest first.
        await(() -> feed.getAdapter().getItemCount() == 5);

        // Option 401 opens the news filter; choosing index 1 leaves a single item.
        news.onOptionsItemSelected(new RoboMenuItem(401));
        MaterialDialog filter = (MaterialDialog) ShadowDialog.getLatestDialog();
        filter.setSelectedIndex(1);
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, feed.getAdapter().getItemCount());

        // A holder is created and bound by hand for position 0 of the filtered feed, so its click
        // opens the item's link as a view intent.
        RecyclerView.ViewHolder row = feed.getAdapter().onCreateViewHolder(feed, 0);
        feed.getAdapter().onBindViewHolder(row, 0);
        row.itemView.performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://twitter.com/example_/status/9001", link.getDataString());
    }

    @Test
    public void pollAnsweredOnceThenResults() throws Exception {
        signIn("Paula Poll");
        // A send refused (an answer of another poll) leaves nothing behind.
        String[] refused = new String[1];
        // The answer belongs to another poll, so the server refuses it and the callback keeps the
        // message.
        MClient.get().sendPoll(new PollResponse(1, null, null, new ArrayList<QuestionResponse>(
                Arrays.asList(new QuestionResponseSelect(1, 6)))), new MBaseCallback<MPollResults>() {
            @Override
            protected void onMSuccess(MPollResults body) {
            }

            @Override
            public void onMError(String message) {
                refused[0] = message;
            }
        });
        await(() -> refused[0] != null);
        EventDemoActivity a = start();
        // The archived poll is hidden.
        Fragment survey = openPoll(a, 0, "SurveyQuestionsSubFragment");
        View q = survey.getChildFragmentManager().findFragmentByTag("SurveyQuestionsSubFragment").getView();
        RadioGroup choices = (RadioGroup) q.findViewById(R.id.button_list);
        View next = q.findViewById(R.id.next_poll);
        // The questions are answered in order; the same RadioGroup is reused for each question, so
        // child indexes always refer to the question now shown.
        choices.getChildAt(0).performClick();   // select
        next.performClick();
        choices.getChildAt(0).performClick();   // multiselect
        choices.getChildAt(1).performClick();
        next.performClick();
        ((EditText) q.findViewById(R.id.answer)).setText("More coffee, please");   // fill
        next.performClick();
        // The last next replaces the questions with the results sub-fragment once the send is
        // answered.
        await(() -> survey.getChildFragmentManager().findFragmentByTag("SurveyResultsSubFragment") != null);
        // One respondent: the chosen answers 100%, the rest 0%.
        ViewGroup results = (ViewGroup) survey.getChildFragmentManager().findFragmentByTag("SurveyResultsSubFragment")
                .getView().findViewById(R.id.list);
        List<String> percents = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            View percent = results.getChildAt(i).findViewById(R.id.percent);
            // Rows without a percent view are skipped, so only rows with a percentage are
            // compared, from top to bottom.
            if (percent != null) {
                percents.add(((TextView) percent).getText().toString());
            }
        }
        assertEquals(Arrays.asList("100.0%", "0.0%", "0.0%", "100.0%", "100.0%"), percents);

        // A second time the poll only shows its results.
        Fragment second = openPoll(a, 0, "SurveyResultsSubFragment");
        assertNull(second.getChildFragmentManager().findFragmentByTag("SurveyQuestionsSubFragment"));
    }

    @Test
    public void multipleChoiceShowsEachChosenAnswer() throws Exception {
        View q = pollQuestions("Mia Multi", 0);
        RadioGroup choices = (RadioGroup) q.findViewById(R.id.button_list);
        choices.getChildAt(0).performClick();
        q.findViewById(R.id.next_poll).performClick();
        choices.getChildAt(0).performClick();   // both days, then day one off again
        choices.getChildAt(1).performClick();
        choices.getChildAt(0).performClick();
        // A chosen answer may show either as checked or in the selected text colour, so each
        // assertion accepts either.
        int selected = q.getResources().getColor(R.color.poll_answer_selected_text);
        RadioButton dayOne = (RadioButton) choices.getChildAt(0);
        RadioButton dayTwo = (RadioButton) choices.getChildAt(1);
        // Day one was chosen and then chosen again to turn it off, so it must show neither sign.
        assertFalse(dayOne.isChecked() || dayOne.getCurrentTextColor() == selected);
        assertTrue(dayTwo.isChecked() || dayTwo.getCurrentTextColor() == selected);
    }

    /** Opens the polls, taps the row of one of the two shown, and waits for the poll's part (questions or results). */
    private static Fragment openPoll(EventDemoActivity a, int row, String part) throws Exception {
        Fragment polls = run(a, "showPolls", "", "FragmentListSurvey");
        await(() -> rows(polls).getAdapter().getCount() == 2);
        tap(rows(polls), row);
        Fragment survey = top(a, "SurveyFragment");
        await(() -> survey.getChildFragmentManager().findFragmentByTag(part) != null);
        return survey;
    }

    /** Signs the user in, starts the app and opens the questions of the poll in that row. */
    private static View pollQuestions(String user, int row) throws Exception {
        signIn(user);
        Fragment survey = openPoll(start(), row, "SurveyQuestionsSubFragment");
        return survey.getChildFragmentManager().findFragmentByTag("SurveyQuestionsSubFragment").getView();
    }

    @Test
    public void freeTextQuestionBeforeTheLastNeedsTenCharacters() throws Exception {
        // The poll in row 1 begins with a free-text question that is not the last one.
        View q = pollQuestions("Fiona Free", 1);
        EditText answer = (EditText) q.findViewById(R.id.answer);
        answer.setText("Much more");   // 9 characters
        q.findViewById(R.id.next_poll).performClick();
        // Nine characters is below the minimum of ten, so a toast appears and the field stays on
        // screen.
        assertEquals(q.getContext().getString(R.string.write_min10_char), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, answer.getVisibility());
        // "More games" has exactly ten characters and is accepted; the next question has two
        // choices and hides the text field.
        answer.setText("More games");
        q.findViewById(R.id.next_poll).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals(2, ((RadioGroup) q.findViewById(R.id.button_list)).getChildCount());
    }

    /** Signs the user in, starts the app and taps the first poll; its questions are still on their way. */
    private static EventDemoActivity pollTapped(String user) throws Exception {
        signIn(user);
        EventDemoActivity a = start();
        Fragment polls = run(a, "showPolls", "", "FragmentListSurvey");
        await(() -> rows(polls).getAdapter().getCount() == 2);
        ListView list = rows(polls);
        // The tap is made without idling; executePendingTransactions commits only the survey
        // fragment, while its questions are still queued.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    @Test
    public void pollOpenedJustBeforeHomeIsShownOnReturn() throws Exception {
        EventDemoActivity a = pollTapped("Hannah Home");
        Fragment survey = a.getSupportFragmentManager().findFragmentByTag("SurveyFragment");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The activity is paused and stopped first; await then idles the looper, so the questions
        // arrive while it is stopped, and it is then restarted and resumed.
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnStop(a);
        await(() -> survey.getChildFragmentManager().findFragmentByTag("SurveyQuestionsSubFragment") != null);
        instrumentation.callActivityOnRestart(a);
        instrumentation.callActivityOnStart(a);
        instrumentation.callActivityOnResume(a);
        idle();
        assertNotNull(survey.getChildFragmentManager().findFragmentByTag("SurveyQuestionsSubFragment").getView());
    }

    @Test
    public void pollOpenedJustBeforeThePhoneTurnsIsShownTurned() throws Exception {
        // recreate replaces the activity; the new instance is found among the resumed activities,
        // and the last EventDemoActivity in the list is taken.
        pollTapped("Tom Turn").recreate();
        idle();
        EventDemoActivity turned = null;
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed instanceof EventDemoActivity) {
                turned = (EventDemoActivity) resumed;
            }
        }
        Fragment survey = top(turned, "SurveyFragment");
        // The questions are expected to reach the survey fragment of the recreated activity.
        await(() -> survey.getChildFragmentManager().findFragmentByTag("SurveyQuestionsSubFragment") != null);
    }
}
