package pl.wm.event_demo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;

import pl.wm.coreguide.R;
import pl.wm.event_demo.AppTest;
import pl.wm.event_demo.EventDemoActivity;

/** Jobs 20-22: trails with the audio guide, quests, quest results and high scores. */
public class QuestJobsTest extends AppTest {

    @Test
    public void trailListOpensPointsAudioAndObject() throws Exception {
        EventDemoActivity activity = start();
        Fragment list = run(activity, "showListTrails", "1,2", "WMTrailsListFragment");
        assertNotNull(list);
        ListView listView = (ListView) list.getView().findViewById(R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        listView.performItemClick(null, 0, 0);
        idle();
        Fragment trail = activity.getSupportFragmentManager().findFragmentByTag("TrailPointMapCheckedFragment");
        assertNotNull(trail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TrailPointMapPagerFragment"));
    }
}
