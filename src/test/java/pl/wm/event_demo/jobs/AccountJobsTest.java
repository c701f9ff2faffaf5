/*
 * Exercises the account flows against the replacement server: registering and signing in on the
 * launch screen, sign-in through the Google and Facebook screens, signing in later from the
 * drawer, logging out, the offer of a content update, and the sync that runs when the application
 * is created again. Forms are filled by submit and pressed by their sign button. Because the
 * server's answers arrive on the main looper, each result is detected by polling with await, most
 * often on the stored user in UserPreferences. Activities answered for a result are handled
 * through the shadow's queue of started activities. The stored user and the database persist
 * across the activities a test builds, so a test logs out before it reuses the launch screen.
 */
package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.data.QuestPreferences;
import pl.wm.coreguide.libraries.drawer.CustomPrimaryDrawerItem;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.comments;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EDLoginActivity;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.MQuestCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsPoints;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsResponse;

/** Launch screen, sign in later, log out, content update, sync at start. */
public class AccountJobsTest extends AppTest {

    /**
     * Polled by await; it turns true once the stored preferences hold a user, which shows that a
     * sign-in answer has been processed.
     */
    private static final Callable<Boolean> SIGNED_IN = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return UserPreferences.getInstance().hasUser();
        }
    };

    private static String unique(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** Fills the sign-in form and presses its button. */
    private static void submit(View form, String name, String email, String password) {
        // A non-null name means registration. The click toggles the register checkbox, so it flips
        // the current state rather than setting it. An empty name still toggles the box and fills
        // an empty name, which the first test uses to get the required-name message.
        if (name != null) {
            ((CheckBox) form.findViewById(R.id.register)).performClick();
            ((EditText) form.findViewById(R.id.name)).setText(name);
        }
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // Pressing the button only starts the request, so callers that expect a result must await
        // it.
        form.findViewById(R.id.button_sign).performClick();
    }

    private static View launchForm(EDLoginActivity login) {
        // On the launch screen this button opens the form fragment; idling lets that transaction
        // commit so the fragment can be found by its tag.
        login.findViewById(R.id.button_sign).performClick();
        idle();
        // Returns the fragment's root view, inside which submit and the social buttons find their
        // fields by id.
        return login.getSupportFragmentManager().findFragmentByTag("WMLaunchLoginFragment").getView();
    }

    /** Answers the activity the fragment started for a result, as that screen would. */
    private static void answer(FragmentActivity host, Intent result) {
        // Each call consumes one pending request for a result, in the order the requests were
        // started.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        // The original request intent is passed back so the shadow routes the result to whatever
        // asked for it, with RESULT_OK as if the user had confirmed.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    private static String header() {
        // The active profile's name in the drawer header; the default user name is shown there
        // while nobody is signed in.
        return DrawerManager.getInstance().getHeader().getActiveProfile().getName().getText();
    }

    private static List<String> drawer() {
        List<String> names = new ArrayList<>();
        // Only CustomPrimaryDrawerItem entries are collected, by their menu's name; items of any
        // other type are skipped.
        for (IDrawerItem item : DrawerManager.getInstance().getDrawer().getDrawerItems()) {
            if (item instanceof CustomPrimaryDrawerItem) {
                names.add(((CustomPrimaryDrawerItem) item).getMenu().getName());
            }
        }
        return names;
    }

    @Test
    public void launchScreenRegistersSignsInAndChecksTheForm() throws Exception {
        EDLoginActivity login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        View form = launchForm(login);
        String email = unique("ann");

        // Registration is on and the name is empty. Validation runs before any request is sent, so
        // each toast can be read straight after the click without waiting.
        submit(form, "", email, "secret");
        assertEquals(login.getString(R.string.login_name_required), ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.register)).performClick();
        submit(form, null, "", "secret");
        assertEquals(login.getString(R.string.login_input_data), ShadowToast.getTextOfLatestToast());
        // An address with no at sign is refused locally with its own message.
        submit(form, null, "ann.example.com", "secret");
        assertEquals(login.getString(R.string.login_email_incorrect), ShadowToast.getTextOfLatestToast());

        // Passing a name turns registration on again; only this valid submission reaches the
        // server.
        submit(form, "Ann", email, "secret");
        await(SIGNED_IN);
        assertEquals("Signed in as Ann", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(EventDemoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // A second start with the stored user skips the launch screen.
        EDLoginActivity again = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        // The previous sign-in left a stored user, so setup alone starts the main screen, with no
        // click.
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(EventDemoActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(EventDemoActivity.class, next).setup();
        idle();
        // The header of a fresh main activity shows the registered name, so the user carried over.
        assertEquals("Ann", header());

        // Signed out, a wrong password shows the server's message and the form stays.
        UserPreferences.getInstance().logout();
        login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        form = launchForm(login);
        submit(form, null, email, "wrong");
        // A wrong password passes local validation, so the only sign of failure is the server's
        // message in a toast, which has to be polled for.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(UserPreferences.getInstance().hasUser());
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("WMLaunchLoginFragment"));
        // The failed attempt must not have started the main screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Retrying on the same form view shows that it stays usable after an error.
        submit(form, null, email, "secret");
        await(SIGNED_IN);
        assertEquals("Ann", UserPreferences.getInstance().getName());
    }

    @Test
    public void launchScreenLeftBeforeTheAnswerStillSignsIn() throws Exception {
        EDLoginActivity login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        submit(launchForm(login), "Gus", unique("gus"), "secret");
        // Back is pressed while the request is still on its way; the answer is still expected to
        // store the user and start the main screen.
        login.onBackPressed();
        await(SIGNED_IN);
        assertEquals("Signed in as Gus", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void launchScreenSignsInWithGoogleAndFacebook() throws Exception {
        EDLoginActivity login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        View form = launchForm(login);
        google(login, form, "bob@gmail.example", "Bob Green");
        await(SIGNED_IN);
        assertEquals("Bob Green", UserPreferences.getInstance().getName());
        assertEquals("bob@gmail.example", UserPreferences.getInstance().getEmail());
        assertNotNull(shadowOf(login).getNextStartedActivity());

        UserPreferences.getInstance().logout();
        login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        form = launchForm(login);
        // The Facebook button starts an activity for a result; the answer stands in for that
        // screen returning a user id and the email permission.
        form.findViewById(R.id.login_fb).performClick();
        answer(login, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "4711")
                .putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList("email"))));
        await(SIGNED_IN);
        assertNotNull(shadowOf(login).getNextStartedActivity());
    }

    /** Google sign-in: the account picker, then the sign-in screen, each answered as the user would. */
    private static void google(FragmentActivity host, View form, String account, String name) {
        // Two requests follow each other: the account picker, answered first, and then the sign-in
        // screen.
        form.findViewById(R.id.login_google).performClick();
        answer(host, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        // peek leaves the sign-in request in the queue, so the following answer call still
        // consumes it.
        Intent signIn = shadowOf(host).peekNextStartedActivityForResult().intent;
        // The result copies the request's own intent, keeping its extras and adding the display
        // name.
        answer(host, new Intent(signIn).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name));
    }

    @Test
    public void signInLaterFromTheDrawerShowsTheUserInTheHeader() throws Exception {
        EventDemoActivity main = start();
        // Before any sign-in the header shows the default user name.
        assertEquals(main.getString(R.string.drawer_default_username), header());
        // The showLogin menu action opens the same form, with its social buttons, inside the main
        // activity.
        Fragment login = run(main, "showLogin", "", "WMLoginFragment");
        assertNotNull(login);
        google(main, login.getView(), "cecile@gmail.example", "Cecile Brown");
        await(SIGNED_IN);
        assertEquals("Cecile Brown", header());
        // After signing in, the programme fragment can still be found by its tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment"));
    }

    @Test
    public void signInLaterLeftBeforeTheAnswerStillSignsIn() throws Exception {
        EventDemoActivity main = start();
        submit(run(main, "showLogin", "", "WMLoginFragment").getView(), "Hal", unique("hal"), "secret");
        // Back is pressed while registration is on its way; the header must still update when the
        // answer arrives.
        main.onBackPressed();
        await(SIGNED_IN);
        assertEquals("Hal", header());
    }

    @Test
    public void logOutAsksThenClearsTheUser() throws Exception {
        EventDemoActivity main = start();
        submit(run(main, "showLogin", "", "WMLoginFragment").getView(), "Dan", unique("dan"), "secret");
        await(SIGNED_IN);
        // showLogout shows a confirmation dialog; the tag is only what run looks up afterwards.
        run(main, "showLogout", "", "WMProgramFragment");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Declining leaves the user signed in.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(UserPreferences.getInstance().hasUser());
        run(main, "showLogout", "", "WMProgramFragment");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the drawer header refresh after logout.
        idle();
        assertFalse(UserPreferences.getInstance().hasUser());
        assertEquals(main.getString(R.string.drawer_default_username), header());
    }

    /** The installed content is made older than the server's (version 0, an entry renamed). */
    private static void olderContent() {
        // Sets the content version of every installed app row to 0 and renames menu 42, so the
        // offer appears and it can be seen whether the installed menus were replaced.
        MObjects.getDaoSession().getDatabase().execSQL("UPDATE apps SET db_version = 0");
        MObjects.getDaoSession().getDatabase().execSQL("UPDATE menus SET name = ? WHERE id = 42", new Object[]{"Old"});
    }

    private static MaterialDialog offer() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The offer comes after a check with the server, so this waits until the latest
                // dialog is a MaterialDialog and is showing.
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void contentUpdateIsOfferedInstalledOrDeclined() throws Exception {
        olderContent();
        EventDemoActivity main = start();
        // Declining keeps the renamed entry in the drawer.
        offer().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(drawer().contains("Old"));

        // A second start shows the offer again, since declining left the content version
        // unchanged.
        main = start();
        // Kept so that it can be checked later that installing the content rebuilds the programme
        // screen.
        final Fragment before = main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment");
        offer().getActionButton(DialogAction.POSITIVE).performClick();
        final MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Accepting replaces the offer with a progress dialog whose title is the downloading text.
        assertEquals(main.getString(R.string.dialog_downloading), progress.getTitleView().getText().toString());
        final EventDemoActivity activity = main;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.dialog_database_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Once the success toast appears, the progress dialog is closed and the drawer holds the
        // server's menus instead of the renamed one.
        assertFalse(progress.isShowing());
        assertTrue(drawer().contains("Sign in"));
        assertFalse(drawer().contains("Old"));
        // A new programme fragment instance shows that the screen was rebuilt on the new content.
        assertNotSame(before, main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment"));
    }

    @Test
    public void failedContentDownloadKeepsTheOldContent() throws Exception {
        olderContent();
        final EventDemoActivity main = start();
        MaterialDialog offer = offer();
        // The server is gone by the time the user accepts.
        int port;
        // Binding port 0 and then closing the socket yields a port that was free and now has
        // nothing listening, so a connection there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String server = System.getProperty(Configuration.SERVER_URL_PROPERTY);
        // The regex requires the URL to end in a colon, digits and a slash; for example, an ending
        // of ":41234/" becomes the free port followed by a slash.
        System.setProperty(Configuration.SERVER_URL_PROPERTY, server.replaceFirst(":\\d+/$", ":" + port + "/"));
        // MConnection.init reads the property while it still holds the dead address, so the client
        // keeps that address; the property is put back right after.
        MConnection.init(RuntimeEnvironment.getApplication());
        System.setProperty(Configuration.SERVER_URL_PROPERTY, server);
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(R.string.dialog_database_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(drawer().contains("Old"));
        // The failed download leaves the first app row at content version 0.
        assertEquals(0, MObjects.getDaoSession().getAppsDao().loadAll().get(0).getDb_version().intValue());
    }

    @Test
    public void startUploadsOfflineCommentsAndLoadsQuestProgress() throws Exception {
        EventDemoActivity main = start();
        submit(run(main, "showLogin", "", "WMLoginFragment").getView(), "Eve", unique("eve"), "secret");
        await(SIGNED_IN);
        // A one-element array lets the anonymous callback pass its result out, since a captured
        // local must be effectively final.
        final MQuestsResponse[] saved = new MQuestsResponse[1];
        // Records progress for quest 1 on the server directly through the connection, so that only
        // the server knows about it.
        MConnection.get().postQuestInfo(new MQuestsPoints(1, 1500L, null, null, null),
                new MQuestCallback<MQuestsResponse>() {
                    @Override
                    protected void onMSuccess(MQuestsResponse body) {
                        saved[0] = body;
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0] != null;
            }
        });
        // A comment on item 6 of events_program that exists only in the local database, as one
        // written offline would.
        local_comments offline = new local_comments(-1L, 75L, "events_program", 6L,
                UserPreferences.getInstance().getId(), new Date(), new Date(), "Eve", "Talk",
                "Written offline", 4, 0);
        UserDatabaseObjects.addComment(offline);
        // Quest 1 is not yet started locally, because the server's record has not been loaded.
        assertFalse(new QuestPreferences(main).hasStarted(1));

        // The app starts again.
        ((SOApplication) RuntimeEnvironment.getApplication()).onCreate();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sync counts as done when the local comment is gone and quest 1 shows as
                // started locally.
                return UserDatabaseObjects.getComments("events_program", 6).isEmpty()
                        && new QuestPreferences(RuntimeEnvironment.getApplication()).hasStarted(1);
            }
        });
        final List<String> texts = new ArrayList<>();
        // Reads the comments back from the server to show that the comment arrived there, not just
        // that the local copy was removed.
        MClient.get().getComments("events_program", 6, new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> sorted) {
                for (comments comment : sorted) {
                    texts.add(comment.getText());
                }
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts.contains("Written offline");
            }
        });
    }
}
