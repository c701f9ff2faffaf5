/*
 * Calls SOAlertMenuManager.update(context, minutes before, programme item id) and reads
 * Robolectric's shadow AlarmManager to see which reminder alarms exist.
 */
package pl.wm.coreguide.modules.events.program.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.events_program;
import pl.wm.event_demo.AppTest;

/** Reminders: the alarm rings the chosen minutes before the start; none for an item already past. */
public class SOAlertMenuManagerTest extends AppTest {

    @Test
    public void reminderRingsMinutesBeforeStartNeverForAPastItemAndIsCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        events_program past = CustomMObjects.getEventProgram(1);
        // Item 1 is moved to start 3 minutes from now, and update() saves it so the manager reads
        // the new start.
        past.setTime_from(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3)));
        past.update();

        // Starts in 3 minutes: 5 minutes before lies in the past.
        SOAlertMenuManager.get().update(context, 5, 1);
        // 3 minus 5 gives -2 minutes, a trigger time already past, so no alarm is set.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        SOAlertMenuManager.get().update(context, 20, 5);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Item 5 keeps its stored start; the alarm must fire exactly 20 minutes before it, so a
        // 10:30 start rings at 10:10.
        assertEquals(CustomMObjects.getEventProgram(5).getTime_from().getTime() - TimeUnit.MINUTES.toMillis(20),
                alarms.getNextScheduledAlarm().triggerAtTime);

        // "Without a reminder" cancels it.
        SOAlertMenuManager.get().update(context, 0, 5);
        // The 0-minute call for item 5 removes the alarm set just before it.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
