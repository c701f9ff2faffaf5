package pl.wm.mobilneapi.network.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A poll. It is open from start to finish; its results are shown from show on; from archive on
 * (if set) it is archival. Dates are "yyyy-MM-dd HH:mm:ss"; a missing one sets no bound.
 */
public class Poll {

    public static final int STATUS_NOT_STARTED = 0;
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_ARCHIVAL = 2;
    public static final int STATUS_CLOSED = 3;
    public static final int STATUS_RESULTS = 4;

    private long id;
    private String name;
    private int active;
    public String start;
    public String finish;
    public String show;
    public String archive;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getActive() {
        return active;
    }

    public int getPollStatus(Date now) {
        if (reached(now, archive, false)) {
            return STATUS_ARCHIVAL;
        }
        if (!reached(now, start, true)) {
            return STATUS_NOT_STARTED;
        }
        if (!reached(now, finish, false)) {
            return STATUS_OPEN;
        }
        return reached(now, show, true) ? STATUS_RESULTS : STATUS_CLOSED;
    }

    /** Open polls can be answered and polls with results can be looked at. */
    public static boolean isClickable(int status) {
        return status == STATUS_OPEN || status == STATUS_RESULTS;
    }

    private static boolean reached(Date now, String date, boolean ifMissing) {
        if (date == null) {
            return ifMissing;
        }
        try {
            return !now.before(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return ifMissing;
        }
    }
}
