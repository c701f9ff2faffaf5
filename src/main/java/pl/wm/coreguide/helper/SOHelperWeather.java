/*
 * Formats dates and hours for weather views. getStringDate returns a "today" or "tomorrow" string
 * when SoDateHelper says so. Otherwise it uses the localized weekday name followed by day.month.
 * Two shared formatters are built once in the static initializer, with the locale that is default
 * when the class loads. isDayHour and getWeekDay read fields of a Calendar in the default time
 * zone.
 */
package pl.wm.coreguide.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.wm.coreguide.R;

/**
 * Date and hour formatting helpers for weather views
 */
public class SOHelperWeather {
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private SOHelperWeather() {

    }

    /**
     * SimpleDateFormat is not thread-safe, and these instances are shared by every caller.
     * Formatting should therefore stay on one thread.
     */
    static private SimpleDateFormat dayFormat;
    static private SimpleDateFormat hourFormat;

    static {
        // Runs before any static method can be used, so the formatters are never null. Locale
        // changes after class loading are not picked up.
        setupDateFormat();
    }

    static public String getStringDate(final Context context, final Date date) {
        return SoDateHelper.isToday(date)      ? context.getString(R.string.weather_today)
                : SoDateHelper.isTomorrow(date) ? context.getString(R.string.weather_tomorrow)
                : getWeekDay(context, date);
    }

    static private String getWeekDay(final Context context, final Date date) {
        String result;

        // Calendar numbers SUNDAY as 1 through SATURDAY as 7. Each value selects its weather_dayN
        // string, with Monday as day1 and Sunday as day7, and ", " plus dd.MM is appended.
        switch (getWeekDay(date)) {
            case Calendar.MONDAY:
                result = context.getString(R.string.weather_day1);
                break;
            case Calendar.TUESDAY:
                result = context.getString(R.string.weather_day2);
                break;
            case Calendar.WEDNESDAY:
                result = context.getString(R.string.weather_day3);
                break;
            case Calendar.THURSDAY:
                result = context.getString(R.string.weather_day4);
                break;
            case Calendar.FRIDAY:
                result = context.getString(R.string.weather_day5);
                break;
            case Calendar.SATURDAY:
                result = context.getString(R.string.weather_day6);
                break;
            case Calendar.SUNDAY:
                result = context.getString(R.string.weather_day7);
                break;
            default:
                return dayFormat.format(date);
        }

        // Add date
        result += ", " + dayFormat.format(date);
        return result;
    }

    static public String getStringHour(final Date date) {
        return hourFormat.format(date);
    }

    static private void setupDateFormat() {
        dayFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
        hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    static public boolean isDayHour(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        int hours = cal.get(Calendar.HOUR_OF_DAY);

        // Hours 8 through 19 count as day. At 07:59 or 20:00 the result is false.
        return 8 <= hours && hours < 20;
    }

    public static int getWeekDay(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        return cal.get(Calendar.DAY_OF_WEEK);
    }
}
