/*
 * Drives one cold start under Robolectric in a fixed order and records each stage. The login
 * activity is built first and recorded, its skip button is clicked, and the intent it started is
 * used to build the main activity, as the system would. The programme fragment is checked, the
 * drawer is opened and the clock advanced, and the screen is recorded again. Native graphics mode
 * makes the decor view draw real pixels, and the fixed 360x640dp qualifier gives every saved image
 * the same size.
 */
package pl.wm.event_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.libraries.drawer.DrawerManager;

/**
 * The app starts from its launcher with SOApplication and reaches the programme. Each screen's
 * visible texts go to the console and its window to target/start-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest extends AppTest {

    @Test
    public void launcherWithoutSignInOpensProgramme() throws IOException {
        // Confirms that Robolectric created the app's own application class, so the start runs as
        // it does from the launcher.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SOApplication);
        EDLoginActivity login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        show(login, "sign-in");
        login.findViewById(pl.wm.coreguide.R.id.login_without_signIn).performClick();
        // getNextStartedActivity takes the intent that the click started off the shadow's queue;
        // null here would mean the button started nothing.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EventDemoActivity.class.getName(), next.getComponent().getClassName());
        // The login screen must finish itself once it has handed over to the main screen.
        assertTrue(login.isFinishing());
        // Building with the captured intent passes on whatever extras the login screen put in it.
        EventDemoActivity main = Robolectric.buildActivity(EventDemoActivity.class, next).setup().get();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment"));
        show(main, "programme");
        DrawerManager.getInstance().open();
        // idleFor moves the looper's clock on by one second, so the delayed steps of the drawer's
        // opening run before the next shot.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main, "drawer");
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Relies on setup() having laid out the decor view, because createBitmap rejects a width
        // or height of zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing also moves the drawer to where its animation ends.
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            // The quality argument has no effect for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- " + name + " (target/start-" + name + ".png)");
        print(root);
    }

    /** The texts (or the hints of empty fields) of the views that are on the screen. */
    private static void print(View view) {
        // A view counts only when it and all its ancestors are visible and some part of it lies in
        // the window, so hidden or clipped subtrees are skipped whole.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an empty input field prints its hint rather
            // than nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                // Newlines are flattened so that each view prints on a single console line.
                System.out.println("  " + shown.toString().trim().replace('\n', ' '));
            }
        }
        // Children are visited depth-first in child order, so the console output follows the
        // hierarchy from the top down.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
