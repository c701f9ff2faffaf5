/*
 * Exercises the app's social screens end to end under Robolectric: profile editing and
 * social-account links, the user directory, one-to-one Firebase chat, chat notifications from
 * EventDemoChatService, and the Hyde Park comment wall. Each test signs users in, starts
 * EventDemoActivity, opens a screen by its fragment tag and then drives its views directly. It
 * checks both what the screen shows and what the server or Firebase now holds. The private helpers
 * read RecyclerView rows after forcing a layout, find the wall's EditText by walking the view
 * tree, and add up Y rotations so that mirrored rows can be checked. Two tests point the
 * "wm.server.url" system property at a dead path and call MConnection.init, putting the property
 * back in a finally block.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.firebase.database.FirebaseDatabase;
import com.linkedin.platform.LISessionManager;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.modules.allusers.AllUser;
import pl.wm.coreguide.modules.allusers.AllUserList;
import pl.wm.coreguide.modules.allusers.ResponseUser;
import pl.wm.coreguide.modules.allusers.User;
import pl.wm.coreguide.modules.friendlychat.BodyConversation;
import pl.wm.coreguide.modules.friendlychat.CheckMessage;
import pl.wm.coreguide.modules.friendlychat.FriendlyChatFragment;
import pl.wm.coreguide.modules.friendlychat.FriendlyMessage;
import pl.wm.coreguide.modules.friendlychat.Notification;
import pl.wm.coreguide.modules.hydepark.WMHydeparkFragment;
import pl.wm.coreguide.modules.user.EditProfileFragment;
import pl.wm.coreguide.modules.user.WMOtherUserFragment;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.database.comments;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.event_demo.EventDemoChatService;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Profile, directory, chat, chat notifications, Hyde Park. */
public class SocialJobsTest extends AppTest {
    /**
     * Counts the items the adapter holds, not the rows laid out, and gives 0 while no adapter is
     * set, so a wait condition can be checked before the screen has loaded.
     */
    private static int count(View root, int recyclerId) {
        RecyclerView list = (RecyclerView) root.findViewById(recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The wall's input field (its rows hold views with the same id). */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first and in child-index order, so the first EditText found wins; the loop
        // condition also ends at once for a view that is not a ViewGroup, which then yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A row of the list, laid out. */
    private static View row(View root, int recyclerId, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(recyclerId);
        // Measuring with 0 (MeasureSpec UNSPECIFIED) and laying out at 480x4000 makes the
        // RecyclerView create child views; a child index equals the adapter position only while
        // the list sits at its top and the rows fit within the 4000 px.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    /** The row's comment's turn about Y on the screen: its own and its parents' (mod 360). */
    private static float turn(View row) {
        // Adds rotationY from the comment view up to the row itself, because the loop stops only
        // on reaching the row's parent. For example, a row at 180 with a comment at 180 gives 360
        // % 360 = 0, which means the text reads upright.
        float turn = 0;
        for (View v = row.findViewById(R.id.comment); v != row.getParent(); v = (View) v.getParent()) {
            turn += v.getRotationY();
        }
        return turn % 360;
    }

    private static Fragment top(EventDemoActivity a, String tag) {
        // Fragment transactions are committed asynchronously, so idle() runs before the tag lookup
        // to let the preceding click's transaction take effect.
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void profileEditLinkAndLogout() throws Exception {
        signIn("Ewa Profile");
        EventDemoActivity a = start();
        // The account screen must show the name that signIn registered.
        WMUserFragment user = (WMUserFragment) run(a, "showAccount", "", "WMUserFragment");
        assertNotNull(user);
        assertEquals("Ewa Profile", ((TextView) user.getView().findViewById(R.id.name)).getText().toString());

        // Menu item 417 leads to EditProfileFragment, which is looked up next; the same item is
        // used again later to unlink.
        shadowOf(a).clickMenuItem(417);
        EditProfileFragment edit = (EditProfileFragment) top(a, "EditProfileFragment");
        ((EditText) edit.getView().findViewById(R.id.company)).setText("ACME");
        ((EditText) edit.getView().findViewById(R.id.workplace)).setText("Warsaw");
        // This click comes after both fields are filled; the values are later read back from the
        // server as company and workplace.
        shadowOf(a).clickMenuItem(0x1AB);
        // Each provider's screen answers (the icons take real taps); the server then keeps the four links.
        tapAt(a, edit.getView().findViewById(R.id.facebook));
        // The Facebook screen answers with only a user id, which later shows up as social_fb
        // "fb42".
        answer(a, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb42"));
        edit.getView().findViewById(R.id.google).performClick();
        answer(a, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ewa@example.org"));
        // Google takes a second screen started for a result; a null result makes answer() send
        // back the request's own intent.
        answer(a, null);
        edit.getView().findViewById(R.id.twitter).performClick();
        answer(a, new Intent().putExtra(TwitterLoginButton.EXTRA_USER_ID, "7").putExtra(TwitterLoginButton.EXTRA_USER_NAME, "ewa"));
        edit.getView().findViewById(R.id.linkedin).performClick();
        answer(a, new Intent().putExtra(LISessionManager.EXTRA_MEMBER_ID, "li9").putExtra(LISessionManager.EXTRA_FIRST_NAME, "Ewa"));
        await(() -> links(serverUser()).equals("fb42 true https://twitter.com/ewa li9"));
        User saved = serverUser();
        assertEquals("ACME", saved.company);
        assertEquals("Warsaw", saved.workplace);
        assertEquals(4, shownLinks(a));

        // Unlinked again, after a yes.
        shadowOf(a).clickMenuItem(417);
        edit = (EditProfileFragment) top(a, "EditProfileFragment");
        // With a link present, each icon asks for confirmation, and the positive button of the
        // latest AlertDialog accepts it.
        for (int icon : new int[]{R.id.facebook, R.id.google, R.id.twitter, R.id.linkedin}) {
            edit.getView().findViewById(icon).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // "-1" is what the server holds for an unlinked account, and links() reports Google as
        // false for it.
        await(() -> links(serverUser()).equals("-1 false -1 -1"));
        assertEquals(0, shownLinks(a));

        // Menu item 425 followed by the MaterialDialog's positive button signs the user out, which
        // the hasUser check then confirms.
        shadowOf(a).clickMenuItem(425);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(!UserPreferences.getInstance().hasUser());
    }

    /** The next screen started for a result answers OK (with the extras given, or the ones it got). */
    private static void answer(Activity a, Intent result) {
        // Takes the most recent activity started for a result. When no result is given, a copy of
        // the request goes back, so the screen receives its own extras.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result != null ? result : new Intent(asked));
        idle();
    }

    /** Reloads the profile and counts the enabled social icons once the company has arrived. */
    private static int shownLinks(EventDemoActivity a) throws Exception {
        // Opens the profile afresh and waits for the company "ACME", which the first test stores,
        // as a sign that the server data has arrived before the icons are counted; an enabled icon
        // means a linked account.
        final View view = run(a, "showAccount", "", "WMUserFragment").getView();
        await(() -> "ACME".equals(((TextView) view.findViewById(R.id.show_company)).getText().toString()));
        int shown = 0;
        for (int icon : new int[]{R.id.facebook, R.id.google, R.id.twitter, R.id.linkedin}) {
            shown += view.findViewById(icon).isEnabled() ? 1 : 0;
        }
        return shown;
    }

    private static String links(User u) {
        // Google's value is reduced to a boolean because only its presence matters here: null and
        // "-1" both count as unlinked.
        return u.social_fb + " " + (u.social_gp != null && !u.social_gp.equals("-1")) + " " + u.social_tw + " " + u.social_lnkd;
    }

    /** The signed-in user as the server keeps it. */
    private static User serverUser() throws Exception {
        // A one-element array lets the anonymous callback hand its result out. onFailure leaves it
        // null, so the wait below keeps failing instead of returning.
        final User[] result = new User[1];
        // Looks up the user whose id is currently in UserPreferences, so the answer follows
        // whoever signed in last.
        new AllUser().getUser(75, UserPreferences.getInstance().getId(), new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call,
                                   Response<ResponseUser> response) {
                result[0] = response.body().user;
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void directorySortedOpensOtherUser() throws Exception {
        // "abe lower" is registered first and given a LinkedIn id on the server. The wait ties
        // serverUser() to abe's record before the second sign-in moves UserPreferences to another
        // user.
        signIn("abe lower");
        new AllUser().setUserSocialLNKD(75, "abe-in", new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
        await(() -> "abe-in".equals(serverUser().social_lnkd));
        signIn("Adam Directory");
        EventDemoActivity a = start();
        // The directory is reached from the Hyde Park screen through menu item 401.
        run(a, "showHydePark", "1", "WMHydeparkFragment");
        shadowOf(a).clickMenuItem(401);
        AllUserList list = (AllUserList) top(a, "AllUserList");
        final View view = list.getView();
        // More than two users must be listed, so that the sort check compares a real mix of names.
        await(() -> count(view, R.id.allUser) > 2);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.allUser);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        View abe = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.user_name)).getText().toString());
            if (names.get(i).equals("abe lower")) {
                abe = row;
            }
        }
        List<String> sorted = new ArrayList<>(names);
        // Worked case: in binary order "Adam Directory" comes before "abe lower" ('A' is 65, 'a'
        // is 97), but case-insensitively "abe" comes before "adam" ('b' < 'd'), so the list must
        // reorder what the server sent.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names); // the server sends them in binary order, "abe lower" last
        // Dragging the fast scroller to the end shows the last name's initial.
        ViewGroup scroller = (ViewGroup) view.findViewById(R.id.fastscroller);
        scroller.measure(0, 0);
        scroller.layout(0, 0, 200, 1000);
        // A touch at (199, 999) lands on the last pixel inside the 200x1000 scroller, which is the
        // end of its track.
        scroller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 199, 999, 0));
        assertEquals(names.get(names.size() - 1).substring(0, 1), ((TextView) scroller.getChildAt(0)).getText().toString());
        assertNotNull(abe);
        abe.performClick();
        WMOtherUserFragment other = (WMOtherUserFragment) top(a, "WMOtherUserFragment");
        // abe has only a LinkedIn link, so only that icon is enabled; no unread messages are shown
        // for him.
        assertTrue(other.getView().findViewById(R.id.linkedin).isEnabled());
        assertTrue(!other.getView().findViewById(R.id.facebook).isEnabled());
        assertEquals(View.GONE, other.getView().findViewById(R.id.text_new_messages).getVisibility());
        // Menu item 408 on the other user's screen opens the chat with him.
        shadowOf(a).clickMenuItem(408);
        assertNotNull(top(a, "FriendlyChatFragment"));
    }

    @Test
    public void chatSendsAndUpdatesNodes() throws Exception {
        // signIn returns the new user's id; Bea's token and email are kept so the test can later
        // switch back to her without signing in again.
        long b = signIn("Bea Chat");
        String bToken = UserPreferences.getInstance().getToken(), bEmail = UserPreferences.getInstance().getEmail();
        long me = signIn("Cy Chat");
        EventDemoActivity a = start();
        FriendlyChatFragment chat = FriendlyChatFragment.newInstance(b, "Bea Chat");
        a.attachFragment(chat, "FriendlyChatFragment", true);
        idle();
        // The channel is named from both ids, the lower first, whoever opens it.
        String channel = chat.getChannel();
        // Example: ids me=12 and b=7 give "7_12", and the same name comes out when Bea opens the
        // chat with Cy.
        assertEquals(Math.min(me, b) + "_" + Math.max(me, b), channel);
        ((EditText) chat.getView().findViewById(R.id.messageEditText)).setText("Hi Bea");
        chat.getView().findViewById(R.id.sendButton).performClick();
        final View view = chat.getView();
        await(() -> count(view, R.id.messageRecyclerView) == 1);
        // The own message's row is mirrored, its text reads upright.
        View mine = row(view, R.id.messageRecyclerView, 0);
        // The own row is turned 180° about Y, and turn() shows that its comment view turns back to
        // a total of 0.
        assertEquals(180f, mine.getRotationY(), 0f);
        assertEquals(0f, turn(mine), 0f);

        final List<List<BodyConversation>> conversation = new ArrayList<>();
        final List<List<String>> notified = new ArrayList<>();
        // Each pass clears both lists and queries again, because every call adds one result, and
        // get(0) has to be this pass's first answer. The pass succeeds once Bea has exactly one
        // conversation and her notification list holds Cy's id.
        await(() -> {
            conversation.clear();
            notified.clear();
            CheckMessage.getConversation(Long.toString(b), conversation::add);
            CheckMessage.getNotification(Long.toString(b), notified::add);
            idle();
            return conversation.get(0).size() == 1 && notified.get(0).contains(Long.toString(me));
        });
        assertEquals("Hi Bea", conversation.get(0).get(0).getLastText().getText());
        // The conversation's last text carries the sender's id, which here is Cy's.
        assertEquals(Long.toString(me), conversation.get(0).get(0).getLastText().getId());

        // The other side opens the same channel and sees the message.
        UserPreferences.getInstance().setUser(b, "Bea Chat", bEmail, bToken);
        FriendlyChatFragment back = FriendlyChatFragment.newInstance(me, "Cy Chat");
        a.attachFragment(back, "FriendlyChatFragment", true);
        idle();
        assertEquals(channel, back.getChannel());
        // Bea's side sees the message Cy sent at once after idle(), without any further wait.
        assertEquals(1, count(back.getView(), R.id.messageRecyclerView));
        // ...and has the conversation on the profile.
        final View profile = run(a, "showAccount", "", "WMUserFragment").getView();
        await(() -> count(profile, R.id.author_message) == 1);
    }

    @Test
    public void tapOnMessageOfUnknownUserSaysSo() throws Exception {
        long me = signIn("Fay Chat");
        // An id far above the newly signed-in one, so that no server user has it.
        long gone = me + 100000; // a user the server does not know (any more)
        EventDemoActivity a = start();
        FriendlyChatFragment chat = FriendlyChatFragment.newInstance(gone, "Gus Gone");
        a.attachFragment(chat, "FriendlyChatFragment", true);
        idle();
        // The message is written straight into the channel's Firebase node, with the unknown id as
        // its author, instead of being sent through the screen.
        FirebaseDatabase.getInstance().getReference().child(chat.getChannel()).push()
                .setValue(new FriendlyMessage("Hello", "Gus Gone", "", Long.toString(gone)));
        final View view = chat.getView();
        await(() -> count(view, R.id.messageRecyclerView) == 1);
        // Tapping a message whose author the server cannot return must end in the show_user_fail
        // toast.
        row(view, R.id.messageRecyclerView, 0).performClick();
        await(() -> a.getString(R.string.show_user_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationOpensConversationUser() throws Exception {
        long me = signIn("Dora Notified");
        EventDemoActivity a = start();
        // start() launched the chat service; Robolectric does not run a started service by itself,
        // so the test builds it from that intent and calls startCommand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EventDemoChatService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(EventDemoChatService.class, service).create().startCommand(0, 1);

        Notification n = new Notification();
        n.getAuthors().add("5");
        // A notification entry with author "5" is written under the signed-in user's id.
        CheckMessage.setNotification(Long.toString(me), n);
        idle();
        // Moves the main looper's clock forward by 6 s so that delayed work posted by the service
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_message).getVisibility());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system notification is read with id 0, and the same id is used for every check in
        // the next test.
        android.app.Notification shown = shadowOf(nm).getNotification(0);
        assertNotNull(shown);
        // The notification's PendingIntent carries the intent that is saved; starting a fresh
        // activity with it must open WMUserFragment.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        EventDemoActivity opened = Robolectric.buildActivity(EventDemoActivity.class, open).setup().get();
        assertNotNull(top(opened, "WMUserFragment"));
    }

    @Test
    public void sameAuthorsNotifiedOnceUntilRead() throws Exception {
        // The first sign-in serves only to get a second user id; the later sign-in makes "Dina
        // Dismissed" the current user.
        long other = signIn("Ed Elsewhere");
        long me = signIn("Dina Dismissed");
        EventDemoActivity a = start();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(EventDemoChatService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification();
        n.getAuthors().add("5");
        CheckMessage.setNotification(Long.toString(me), n);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(nm).getNotification(0));
        // Clearing all notifications stands for the user dismissing them.
        nm.cancelAll();
        // Another user's entry changes: the dismissed notification does not come back.
        CheckMessage.setNotification(Long.toString(other), n);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(nm).getNotification(0));
        // Read, then a new message from the same author: notified again.
        CheckMessage.setNotification(Long.toString(me), new Notification());
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        CheckMessage.setNotification(Long.toString(me), n);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void hydeParkWall() throws Exception {
        EventDemoActivity a = start();
        WMHydeparkFragment wall = (WMHydeparkFragment) run(a, "showHydePark", "1", "WMHydeparkFragment");
        final View view = wall.getView();
        // Wall 1 has two comments before the test posts anything.
        await(() -> count(view, R.id.recyclerViewComments) == 2);
        // Sending while signed out opens a support AlertDialog.
        view.findViewById(R.id.send_icon).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof android.support.v7.app.AlertDialog && ask.isShowing());
        // Signed out, a user's comment asks to sign in first.
        row(view, R.id.recyclerViewComments, 1).findViewById(R.id.hydepark_comment).performClick();
        // Waits until a dialog other than the first one has been shown.
        await(() -> ShadowDialog.getLatestDialog() != ask);
        assertEquals(a.getString(R.string.hydepark_no_logged_show),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        signIn("Hyde Poster");
        // input() searches the whole wall, because the rows hold views with the same id as the
        // input field.
        input(view).setText("Hello wall");
        view.findViewById(R.id.send_icon).performClick();
        await(() -> count(view, R.id.recyclerViewComments) == 3);
        // Another user's comment (posted elsewhere, a second later) arrives with the next poll.
        Thread.sleep(1100);
        signIn("Hyde Other");
        postElsewhere(1, new comments(-100L, 75L, "hydepark", 1L, UserPreferences.getInstance().getId(),
                new Date(), new Date(), "Hyde Other", "Hyde Other", "Hi there", 0, 0));
        // The new comment is not shown before the poll, which only the 10 s idleFor below lets
        // run.
        assertEquals(3, count(view, R.id.recyclerViewComments));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> count(view, R.id.recyclerViewComments) == 4);

        // The own comment (the last) is mirrored, its text reads upright.
        View mine = row(view, R.id.recyclerViewComments, 3);
        assertEquals("Hi there", ((TextView) mine.findViewById(R.id.comment)).getText().toString());
        assertEquals(180f, mine.getRotationY(), 0f);
        assertEquals(0f, turn(mine), 0f);

        // Signed in, the same author (no speaker) opens as a user.
        View piotr = row(view, R.id.recyclerViewComments, 1);
        assertEquals("Piotr K", ((TextView) piotr.findViewById(R.id.user_name)).getText().toString());
        piotr.findViewById(R.id.hydepark_comment).performClick();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("WMOtherUserFragment") != null);
    }

    /** A post the server refuses (here: the app's server address leads nowhere) is kept locally and shown. */
    @Test
    public void hydeParkPostKeptOnFailure() throws Exception {
        signIn("Kept Poster");
        String url = System.getProperty("wm.server.url");
        // Appending "nowhere/" sends requests to a path the server does not serve;
        // MConnection.init picks up the changed property.
        System.setProperty("wm.server.url", url + "nowhere/");
        MConnection.init(RuntimeEnvironment.getApplication());
        try {
            EventDemoActivity a = start();
            WMHydeparkFragment wall = (WMHydeparkFragment) run(a, "showHydePark", "1", "WMHydeparkFragment");
            final View view = wall.getView();
            final int before = count(view, R.id.recyclerViewComments);
            input(view).setText("Offline hello");
            view.findViewById(R.id.send_icon).performClick();
            await(() -> count(view, R.id.recyclerViewComments) == before + 1);
            // The comment that was kept has a negative id in the local database, which getLowestId
            // shows.
            assertTrue(UserDatabaseObjects.getLowestId() < 0);
        } finally {
            // Restores the property even when an assertion fails, so later tests keep the real
            // address.
            System.setProperty("wm.server.url", url);
        }
    }

    /** A comment of the wall's edited elsewhere (the count stays) shows its new text with the next poll. */
    @Test
    public void hydeParkShowsCommentEditedElsewhere() throws Exception {
        signIn("Hyde Editor");
        EventDemoActivity a = start();
        final View view = run(a, "showHydePark", "2", "WMHydeparkFragment").getView();
        input(view).setText("Frist try");
        view.findViewById(R.id.send_icon).performClick();
        // Waits until the last row shows the text just posted, so that the stored copy read next
        // already exists.
        await(() -> count(view, R.id.recyclerViewComments) > 0 && "Frist try".equals(text(view, count(view, R.id.recyclerViewComments) - 1)));
        List<comments> stored = CustomMObjects.getAllCommentsList("hydepark", 2, false);
        // The last stored comment is the one just posted; its id, author, title and added date are
        // reused so the server takes the post as an edit and not as a new comment.
        comments mine = stored.get(stored.size() - 1);
        // Makes the new modified date at least a second later than the first post.
        Thread.sleep(1100);
        postElsewhere(2, new comments(mine.getId(), 75L, "hydepark", 2L, mine.getAppuser_id(),
                mine.getAdded(), new Date(), mine.getAuthor(), mine.getTitle(), "First try", 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The row count stays the same, so only the changed text shows that the edit arrived.
        await(() -> "First try".equals(text(view, count(view, R.id.recyclerViewComments) - 1)));
    }

    /** Posts a comment to a wall as another phone would, and waits for the server's answer. */
    private static void postElsewhere(long wall, comments comment) throws Exception {
        MComments request = new MComments();
        request.commentsList = Arrays.asList(comment);
        // Set only in onMSuccess; a failed post leaves it false and the wait does not pass.
        final boolean[] posted = new boolean[1];
        MClient.get().postComments("hydepark", wall, request, new MCommentsCallback<MComments>() {
            @Override
            protected void onMSuccess(MComments body) {
                posted[0] = true;
            }
        });
        await(() -> posted[0]);
    }

    private static String text(View view, int position) {
        return ((TextView) row(view, R.id.recyclerViewComments, position).findViewById(R.id.comment)).getText().toString();
    }

    /** Left for another wall before the first one's load failed: the app goes on, on the new wall. */
    @Test
    public void hydeParkLeftBeforeItsLoadFailedShowsTheNextWall() throws Exception {
        String url = System.getProperty("wm.server.url");
        System.setProperty("wm.server.url", url + "nowhere/");
        MConnection.init(RuntimeEnvironment.getApplication());
        try {
            EventDemoActivity a = start();
            // Wall 1's load fails against the dead path, but wall 2 is opened before that failure
            // is handled.
            open(a, "showHydePark", "1", "WMHydeparkFragment");
            Fragment next = open(a, "showHydePark", "2", "WMHydeparkFragment");
            settle();
            // The wall opened second must still be resumed once the first one's failure has been
            // handled.
            assertTrue(next.isResumed());
        } finally {
            System.setProperty("wm.server.url", url);
        }
    }

    /** Back in the app after it went to the background, the wall still receives new comments. */
    @Test
    public void hydeParkKeepsPollingAfterReturnToApp() throws Exception {
        signIn("Hyde Returner");
        // A controller is built from start()'s intent so the test can drive pause, stop, restart
        // and resume.
        ActivityController<EventDemoActivity> app = Robolectric.buildActivity(EventDemoActivity.class, start().getIntent()).setup();
        final View view = run(app.get(), "showHydePark", "3", "WMHydeparkFragment").getView();
        // A hidden progress layout marks the end of the first load, so the count taken next is the
        // baseline.
        await(() -> view.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        final int before = count(view, R.id.recyclerViewComments);
        app.pause().stop();
        app.restart().resume();
        // The comment is posted as the signed-in user, after the app has come back to the
        // foreground.
        postElsewhere(3, new comments(-100L, 75L, "hydepark", 3L, UserPreferences.getInstance().getId(),
                new Date(), new Date(), "Hyde Returner", "Hyde Returner", "Still here", 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> count(view, R.id.recyclerViewComments) == before + 1);
    }

    /** Left for another wall right after tapping an author: the app goes on, on the new wall. */
    @Test
    public void hydeParkLeftBeforeAuthorLoadedShowsTheNextWall() throws Exception {
        signIn("Hyde Leaver");
        EventDemoActivity a = start();
        final View view = run(a, "showHydePark", "1", "WMHydeparkFragment").getView();
        await(() -> count(view, R.id.recyclerViewComments) >= 2);
        // When the user is signed in, tapping an author opens that user's screen; here a second
        // wall is opened before that can happen.
        row(view, R.id.recyclerViewComments, 1).findViewById(R.id.hydepark_comment).performClick();
        Fragment next = open(a, "showHydePark", "2", "WMHydeparkFragment");
        settle();
        assertTrue(next.isResumed());
        // The author's screen must not be added once the user has moved on to wall 2.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("WMOtherUserFragment"));
    }
}
