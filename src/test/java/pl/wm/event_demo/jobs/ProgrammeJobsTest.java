package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.events.program.EventElementFragment;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;
import pl.wm.mobilneapi.UserDatabaseObjects;

/** Jobs 6-9: the programme, its items, "my programme" with notes and reminders, the events. */
public class ProgrammeJobsTest extends AppTest {

    private static List<EventElementFragment> days(Fragment programme) {
        List<EventElementFragment> result = new ArrayList<>();
        for (Fragment f : programme.getChildFragmentManager().getFragments()) {
            if (f instanceof EventElementFragment) {
                result.add((EventElementFragment) f);
            }
        }
        return result;
    }

    private static RecyclerView rows(Fragment day) {
        RecyclerView list = (RecyclerView) day.getView().findViewById(R.id.event_element);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void homeShowsProgrammeAndStarsAnItem() {
        EventDemoActivity main = start();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("WMProgramFragment");
        List<EventElementFragment> days = days(home);
        assertEquals(4, days.size());
        RecyclerView list = null;
        for (EventElementFragment day : days) {
            if (rows(day).getAdapter().getItemCount() > 0) {
                list = rows(day);
            }
        }
        assertNotNull(list);
        View row = list.getChildAt(1);
        row.findViewById(R.id.event_element_favorite).performClick();
        assertTrue(UserDatabaseObjects.isFavourite("events_program", 2));
        idle();
        View undo = main.findViewById(android.support.design.R.id.snackbar_action);
        undo.performClick();
        assertFalse(UserDatabaseObjects.isFavourite("events_program", 2));
    }
}
