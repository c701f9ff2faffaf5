package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.allusers.AllUser;
import pl.wm.coreguide.modules.allusers.AllUserList;
import pl.wm.coreguide.modules.allusers.User;
import pl.wm.coreguide.modules.friendlychat.BodyConversation;
import pl.wm.coreguide.modules.friendlychat.CheckMessage;
import pl.wm.coreguide.modules.friendlychat.FriendlyChatFragment;
import pl.wm.coreguide.modules.friendlychat.Notification;
import pl.wm.coreguide.modules.hydepark.WMHydeparkFragment;
import pl.wm.coreguide.modules.user.EditProfileFragment;
import pl.wm.coreguide.modules.user.WMOtherUserFragment;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.event_demo.EventDemoChatService;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Jobs 23-27: profile, directory, chat, chat notifications, Hyde Park. */
public class SocialJobsTest extends AppTest {

    /** Registers a new user through the app's client; that user is then the signed-in one. */
    private static long signIn(String name) throws Exception {
        final String email = "u" + System.nanoTime() + "@example.org";
        MClient.get().registerInWMobi(name, email, "secret1", new MAuthCallback<MAuth>() {
            @Override
            public void onMError(String message) {
            }
        });
        await(() -> email.equals(UserPreferences.getInstance().getEmail()));
        return UserPreferences.getInstance().getId();
    }

    private static int count(View root, int recyclerId) {
        RecyclerView list = (RecyclerView) root.findViewById(recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static Fragment top(EventDemoActivity a, String tag) {
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void job23_profileEditLinkAndLogout() throws Exception {
        signIn("Ewa Profile");
        EventDemoActivity a = start();
        WMUserFragment user = (WMUserFragment) run(a, "showAccount", "", "WMUserFragment");
        assertNotNull(user);
        assertEquals("Ewa Profile", ((TextView) user.getView().findViewById(R.id.name)).getText().toString());

        shadowOf(a).clickMenuItem(417);
        EditProfileFragment edit = (EditProfileFragment) top(a, "EditProfileFragment");
        ((EditText) edit.getView().findViewById(R.id.company)).setText("ACME");
        ((EditText) edit.getView().findViewById(R.id.workplace)).setText("Warsaw");
        shadowOf(a).clickMenuItem(0x1AB);
        // Facebook: its login screen answers with the user id, then the link is unlinked again.
        edit.getView().findViewById(R.id.facebook).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb42"));
        await(() -> "fb42".equals(serverUser().social_fb));
        User saved = serverUser();
        assertEquals("ACME", saved.company);
        assertEquals("Warsaw", saved.workplace);
        edit.getView().findViewById(R.id.facebook).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "-1".equals(serverUser().social_fb));

        // Reloaded: the server's company is shown.
        user = (WMUserFragment) run(a, "showAccount", "", "WMUserFragment");
        final View view = user.getView();
        await(() -> "ACME".equals(((TextView) view.findViewById(R.id.show_company)).getText().toString()));
        assertTrue(!view.findViewById(R.id.facebook).isEnabled());

        shadowOf(a).clickMenuItem(425);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(!UserPreferences.getInstance().hasUser());
    }

    /** The signed-in user as the server keeps it. */
    private static User serverUser() throws Exception {
        final User[] result = new User[1];
        new AllUser().getUser(75, UserPreferences.getInstance().getId(), new Callback<pl.wm.coreguide.modules.allusers.ResponseUser>() {
            @Override
            public void onResponse(Call<pl.wm.coreguide.modules.allusers.ResponseUser> call,
                                   Response<pl.wm.coreguide.modules.allusers.ResponseUser> response) {
                result[0] = response.body().user;
            }

            @Override
            public void onFailure(Call<pl.wm.coreguide.modules.allusers.ResponseUser> call, Throwable t) {
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void job24_directorySortedOpensOtherUser() throws Exception {
        signIn("zed lower");
        new AllUser().setUserSocialLNKD(75, "zed-in", new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
        await(() -> "zed-in".equals(serverUser().social_lnkd));
        signIn("Adam Directory");
        EventDemoActivity a = start();
        run(a, "showHydePark", "1", "WMHydeparkFragment");
        shadowOf(a).clickMenuItem(401);
        AllUserList list = (AllUserList) top(a, "AllUserList");
        final View view = list.getView();
        await(() -> count(view, R.id.allUser) > 2);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.allUser);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        View zed = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.user_name)).getText().toString());
            if (names.get(i).equals("zed lower")) {
                zed = row;
            }
        }
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertNotNull(zed);
        zed.performClick();
        WMOtherUserFragment other = (WMOtherUserFragment) top(a, "WMOtherUserFragment");
        assertTrue(other.getView().findViewById(R.id.linkedin).isEnabled());
        assertTrue(!other.getView().findViewById(R.id.facebook).isEnabled());
        shadowOf(a).clickMenuItem(408);
        assertNotNull(top(a, "FriendlyChatFragment"));
    }

    @Test
    public void job25_chatSendsAndUpdatesNodes() throws Exception {
        long b = signIn("Bea Chat");
        String bToken = UserPreferences.getInstance().getToken(), bEmail = UserPreferences.getInstance().getEmail();
        long me = signIn("Cy Chat");
        EventDemoActivity a = start();
        FriendlyChatFragment chat = FriendlyChatFragment.newInstance(b, "Bea Chat");
        a.attachFragment(chat, "FriendlyChatFragment", true);
        idle();
        // The channel is named from both ids, the lower first, whoever opens it.
        assertEquals(Math.min(me, b) + "_" + Math.max(me, b), chat.getChannel());
        ((EditText) chat.getView().findViewById(R.id.messageEditText)).setText("Hi Bea");
        chat.getView().findViewById(R.id.sendButton).performClick();
        final View view = chat.getView();
        await(() -> count(view, R.id.messageRecyclerView) == 1);

        final List<List<BodyConversation>> conversation = new ArrayList<>();
        final List<List<String>> notified = new ArrayList<>();
        await(() -> {
            conversation.clear();
            notified.clear();
            CheckMessage.getConversation(Long.toString(b), conversation::add);
            CheckMessage.getNotification(Long.toString(b), notified::add);
            idle();
            return conversation.get(0).size() == 1 && notified.get(0).contains(Long.toString(me));
        });
        assertEquals("Hi Bea", conversation.get(0).get(0).getLastText().getText());
        assertEquals(Long.toString(me), conversation.get(0).get(0).getLastText().getId());

        // The other side opens the same channel and sees the message.
        UserPreferences.getInstance().setUser(b, "Bea Chat", bEmail, bToken);
        FriendlyChatFragment back = FriendlyChatFragment.newInstance(me, "Cy Chat");
        a.attachFragment(back, "FriendlyChatFragment", true);
        idle();
        assertEquals(chat.getChannel(), back.getChannel());
        assertEquals(1, count(back.getView(), R.id.messageRecyclerView));
    }

    @Test
    public void job26_notificationOpensConversationUser() throws Exception {
        long me = signIn("Dora Notified");
        EventDemoActivity a = start();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EventDemoChatService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(EventDemoChatService.class, service).create().startCommand(0, 1);

        Notification n = new Notification();
        n.getAuthors().add("5");
        CheckMessage.setNotification(Long.toString(me), n);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_message).getVisibility());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(nm).getNotification(0);
        assertNotNull(shown);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        EventDemoActivity opened = Robolectric.buildActivity(EventDemoActivity.class, open).setup().get();
        assertNotNull(top(opened, "WMUserFragment"));
    }

    @Test
    public void job27_hydeParkWall() throws Exception {
        EventDemoActivity a = start();
        WMHydeparkFragment wall = (WMHydeparkFragment) run(a, "showHydePark", "1", "WMHydeparkFragment");
        final View view = wall.getView();
        await(() -> count(view, R.id.recyclerViewComments) == 2);
        view.findViewById(R.id.send_icon).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog && ask.isShowing());

        signIn("Hyde Poster");
        ((EditText) view.findViewById(R.id.comment)).setText("Hello wall");
        view.findViewById(R.id.send_icon).performClick();
        await(() -> count(view, R.id.recyclerViewComments) == 3);
        // Another user's comment arrives with the next poll.
        signIn("Hyde Other");
        ((EditText) view.findViewById(R.id.comment)).setText("Hi there");
        view.findViewById(R.id.send_icon).performClick();
        await(() -> count(view, R.id.recyclerViewComments) == 4);
    }
}
