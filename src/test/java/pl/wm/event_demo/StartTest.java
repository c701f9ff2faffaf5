package pl.wm.event_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.wm.coreguide.SOApplication;

/** The app starts from its launcher with SOApplication and reaches the programme. */
public class StartTest extends AppTest {

    @Test
    public void launcherWithoutSignInOpensProgramme() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SOApplication);
        EDLoginActivity login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        login.findViewById(pl.wm.coreguide.R.id.login_without_signIn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EventDemoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        EventDemoActivity main = Robolectric.buildActivity(EventDemoActivity.class, next).setup().get();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment"));
    }
}
