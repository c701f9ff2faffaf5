/*
 * Builds a Poll with only its four date strings set, then asks getPollStatus about a given instant
 * and checks each boundary. The instant is parsed with the yyyy-MM-dd HH:mm:ss pattern in
 * Locale.US, the same form as the poll's date strings.
 */
package pl.wm.mobilneapi.network.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A poll's status follows its dates: not started, open, closed, results, archival. */
public class PollTest {

    /**
     * Every field other than the four dates stays at the constructor's defaults, so the status
     * depends only on these dates and now.
     */
    private static int status(String start, String finish, String show, String archive, String now) throws Exception {
        Poll poll = new Poll();
        poll.start = start;
        poll.finish = finish;
        poll.show = show;
        poll.archive = archive;
        return poll.getPollStatus(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(now));
    }

    @Test
    public void statusFromDates() throws Exception {
        String start = "2030-05-01 00:00:00", finish = "2030-05-10 00:00:00", show = "2030-05-15 00:00:00";
        assertEquals(Poll.STATUS_NOT_STARTED, status(start, finish, show, null, "2030-04-30 23:59:59"));
        // Each boundary instant already belongs to the later status: at start the poll is open, at
        // finish closed, and at show it has results.
        assertEquals(Poll.STATUS_OPEN, status(start, finish, show, null, "2030-05-01 00:00:00"));
        assertEquals(Poll.STATUS_CLOSED, status(start, finish, show, null, "2030-05-10 00:00:00"));
        assertEquals(Poll.STATUS_RESULTS, status(start, finish, show, null, "2030-05-15 00:00:00"));
        // Archive is set only in this case. With a null archive, none of the earlier cases can
        // become archival.
        assertEquals(Poll.STATUS_ARCHIVAL, status(start, finish, show, "2030-06-01 00:00:00", "2030-06-01 00:00:00"));
        // Missing dates set no bound: always started, never finished, never archival.
        assertEquals(Poll.STATUS_OPEN, status(null, null, null, null, "2030-05-20 00:00:00"));
        // Only open polls and polls with results can be opened.
        assertTrue(Poll.isClickable(Poll.STATUS_OPEN) && Poll.isClickable(Poll.STATUS_RESULTS));
        assertFalse(Poll.isClickable(Poll.STATUS_NOT_STARTED) || Poll.isClickable(Poll.STATUS_CLOSED));
    }
}
