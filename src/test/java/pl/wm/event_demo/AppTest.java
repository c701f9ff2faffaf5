package pl.wm.event_demo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import pl.wm.database.menus;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import stubserver.StubServer;

/**
 * Base of the job tests: the replacement server runs on a free port of this machine, the app
 * starts with SOApplication from its launcher, and menu actions run as the drawer runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("wm.server.url", server);
    }

    /** Answers still on their way land in the test that asked for them, not in the next one. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where the server's answers arrive, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Launcher, then "without signing in" (or straight on for a stored user): EventDemoActivity. */
    protected static EventDemoActivity start() {
        EDLoginActivity login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            login.findViewById(pl.wm.coreguide.R.id.login_without_signIn).performClick();
            next = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull(next);
        EventDemoActivity main = Robolectric.buildActivity(EventDemoActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs a menu action as a drawer entry does and returns the fragment shown under the tag. */
    protected static Fragment run(EventDemoActivity activity, String action, String params, String tag) {
        open(activity, action, params);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The same without running the main looper: only what the screen does at once has happened. */
    protected static Fragment open(EventDemoActivity activity, String action, String params, String tag) {
        open(activity, action, params);
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void open(EventDemoActivity activity, String action, String params) {
        menus menu = new menus();
        menu.setName(action);
        menu.setAction(action);
        menu.setParams(params);
        activity.clickMain(menu);
    }

    /** Registers a new user through the app's client; that user is then the signed-in one. */
    protected static long signIn(String name) throws Exception {
        final String email = "u" + System.nanoTime() + "@example.org";
        MClient.get().registerInWMobi(name, email, "secret1", new MAuthCallback<MAuth>() {
            @Override
            public void onMError(String message) {
                throw new AssertionError(message);
            }
        });
        await(() -> email.equals(UserPreferences.getInstance().getEmail()));
        return UserPreferences.getInstance().getId();
    }

    /** A finger down and up at the view's centre on the screen, dispatched from the window's root. */
    protected static void tapAt(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger down and up at a point of the window. */
    protected static void tapAt(Activity activity, float x, float y) {
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** What the replacement server stored: the first column of the first row the query finds for the value. */
    protected static String stored(String sql, String value) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(StubServer.dataDir, "state.sqlite"));
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, value);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
