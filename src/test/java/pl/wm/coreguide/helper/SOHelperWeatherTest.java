package pl.wm.coreguide.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** The day colours (and the server's day icons) run from 08:00 to 19:59; the rest is night. */
public class SOHelperWeatherTest {

    @Test
    public void dayHoursRunFromEightToBeforeTwenty() {
        Calendar c = Calendar.getInstance();
        int[][] hourMinuteDay = {{0, 0, 0}, {7, 59, 0}, {8, 0, 1}, {14, 0, 1}, {19, 59, 1}, {20, 0, 0}, {23, 59, 0}};
        for (int[] h : hourMinuteDay) {
            c.set(2026, Calendar.JUNE, 1, h[0], h[1]);
            assertEquals(h[0] + ":" + h[1], h[2] == 1, SOHelperWeather.isDayHour(c.getTime()));
        }
    }
}
