/*
 * Formats dates with fixed patterns chosen by a bit flag, and tells whether a date falls today or
 * tomorrow by comparing at midnight via setZeroToTime. getCalendarFor finds the next time a given
 * weekday and clock time occur.
 */
package pl.wm.coreguide.helper;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SoDateHelper {

    public static final int SHOW_HOUR = 0x1;
    public static final int SHOW_DAY = 0x2;
    /**
     * SHOW_ALL is the union of both bits, 0x3.
     */
    public static final int SHOW_ALL = SHOW_DAY | SHOW_HOUR;

    /**
     * No locale is given, so the patterns use the default one, and MMMM gives that locale's full
     * month name.
     */
    protected static final DateFormat FORMAT_DATE = new SimpleDateFormat("dd MMMM yyyy");
    protected static final DateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm");
    protected static final DateFormat FORMAT_FULL = new SimpleDateFormat("dd MMMM yyyy; HH:mm");

    public static String getDate(Date date, int showHours) {
        String stringDate = "";

        if (date == null) {
            return stringDate;
        }

        // Only the flags 1, 2 and 3 match a case; any other flag, such as 0, falls through and
        // returns the empty string.
        switch (showHours) {
            case SHOW_DAY:
                stringDate = FORMAT_DATE.format(date);
                break;
            case SHOW_HOUR:
                stringDate = FORMAT_HOUR.format(date);
                break;
            case SHOW_ALL:
                stringDate = FORMAT_FULL.format(date);
                break;
        }

        return stringDate;
    }

    public static boolean isToday(Date date) {
        return checkWhetherPromotionIsToday(date);
    }

    public static boolean checkWhetherPromotionIsToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static boolean isTomorrow(Date date) {
        return checkWhetherPromotionIsTomorow(date);
    }

    public static boolean checkWhetherPromotionIsTomorow(Date date) {
        Calendar dateCalendar = Calendar.getInstance();
        Calendar tomorow = Calendar.getInstance();
        dateCalendar.setTime(date);

        dateCalendar = setZeroToTime(dateCalendar);
        // Calendar is lenient by default, so on 31 January day 32 rolls over to 1 February.
        tomorow.set(Calendar.DAY_OF_MONTH, tomorow.get(Calendar.DAY_OF_MONTH) + 1);
        tomorow = setZeroToTime(tomorow);

        return dateCalendar.compareTo(tomorow) == 0;
    }

    /**
     * Mutates and returns the same instance, not a copy.
     */
    public static Calendar setZeroToTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    public static String createTextWithDate(String textWithFormat, Date date) {
        // The pattern is parsed on every call; an invalid one throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(textWithFormat);
        return simpleDateFormat.format(date);
    }

    public static Calendar getCalendarFor(int hour, int mins, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);

        Calendar calendarNow = Calendar.getInstance();

        // day counts from Monday: 0 maps to MONDAY (2), 5 to SATURDAY (7), and 6 to SUNDAY (1).
        calendar.set(Calendar.DAY_OF_WEEK, (day == 6 ? Calendar.SUNDAY : (day + 2)));
        // A moment equal to now also counts as passed; milliseconds are kept from the current time
        // because only seconds were cleared.
        if (calendar.compareTo(calendarNow) <= 0) {
            // Already passed this week, move to the same day next week
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 7);
        }

        return calendar;
    }
}
