package pl.wm.event_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.wm.coreguide.SOApplication;
import stubserver.StubServer;

/** The app starts from its launcher with SOApplication and reaches the programme. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("wm.server.url", StubServer.start(0));
    }

    @Test
    public void launcherWithoutSignInOpensProgramme() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SOApplication);
        EDLoginActivity login = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        login.findViewById(pl.wm.coreguide.R.id.login_without_signIn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EventDemoActivity.class.getName(), next.getComponent().getClassName());
        EventDemoActivity main = Robolectric.buildActivity(EventDemoActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment"));
    }
}
