package pl.wm.mobilneapi.network.callbacks.wrapers;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * The forecast for a place: its name and timed entries, several a day.
 */
public class MWeather extends MBase {

    public String city;
    @SerializedName("forecast")
    public List<Forecast> forecastList;

    public static class Forecast {
        public Date date;
        public String temp;
        public String wind;
        public String conditions;
        public String icon;
    }
}
