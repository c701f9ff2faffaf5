/*
 * Checks SoDateHelper.getDate with its flags: SHOW_HOUR gives HH:mm, SHOW_ALL ends with the year
 * and time, and a flag of 0 or a null date gives an empty string. It also checks isTomorrow and
 * isToday against the real clock.
 */
package pl.wm.coreguide.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a rule test: none of the app's start
public class SoDateHelperTest {

    @Test
    public void formatsByFlagsAndDaysRelativeToToday() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 5, 9, 7);
        Date d = c.getTime();
        assertEquals("09:07", SoDateHelper.getDate(d, SoDateHelper.SHOW_HOUR));
        // Only the ending is compared, so the day and month part is not checked.
        assertTrue(SoDateHelper.getDate(d, SoDateHelper.SHOW_ALL).endsWith("2026; 09:07"));
        assertEquals("", SoDateHelper.getDate(d, 0));
        assertEquals("", SoDateHelper.getDate(null, SoDateHelper.SHOW_DAY));

        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is taken from the current clock so the check holds on whichever day the test
        // runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(SoDateHelper.isTomorrow(tomorrow.getTime()));
        assertFalse(SoDateHelper.isToday(tomorrow.getTime()));
    }
}
