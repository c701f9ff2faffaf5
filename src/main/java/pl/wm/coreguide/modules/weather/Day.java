/*
 * Pairs one date label with the weather readings grouped under it; each instance becomes one card
 * row in the day adapter.
 */
package pl.wm.coreguide.modules.weather;

import java.util.List;

import pl.wm.localdatabase.weather_day;

public class Day {

    private String date;
    private List<weather_day> weatherList;


    public Day(String date, List<weather_day> items) {
        this.date = date;
        this.weatherList = items;
    }

    public List<weather_day> getWeatherList() {
        return weatherList;
    }

    public String getDate() {
        return date;
    }
}
