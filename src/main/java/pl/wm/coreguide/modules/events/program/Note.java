/*
 * Holds a titled note with its text, plus a timestamp formatted as year.month.day hour:minute and
 * taken from the clock when the note is constructed.
 */
package pl.wm.coreguide.modules.events.program;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Notatka w przewodniku
 */
public class Note {
    public String title;
    public String note;
    public String date = getCurrentDate();

    private String getCurrentDate() {
        final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        final Date date = new Date();
        return DATE_FORMAT.format(date);
    }
}
