/*
 * Turns a forecast answer into weather_day rows for the position given at construction, replaces
 * that position's cached rows with them, and passes the city and rows to the subclass's
 * two-argument onMSuccess.
 */
package pl.wm.mobilneapi.network.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import pl.wm.localdatabase.weather_day;
import pl.wm.localdatabase.weather_dayDao;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.callbacks.wrapers.MWeather;

/**
 * A forecast for the given position: it replaces the position's cached days in the local
 * database, then goes to onMSuccess(city, days).
 */
public abstract class MWeatherCallback<T extends MWeather> extends MBaseCallback<T> {

    private final LatLng location;

    public MWeatherCallback(LatLng location) {
        this.location = location;
    }

    public abstract void onMSuccess(String city, List<weather_day> days);

    @Override
    protected void onMSuccess(T weather) {
        // A null forecast list yields no rows, so the delete below still clears the position's
        // cache.
        List<weather_day> days = new ArrayList<>();
        if (weather.forecastList != null) {
            for (MWeather.Forecast f : weather.forecastList) {
                // Every row takes the callback's position, not a position from the answer.
                days.add(new weather_day(null, f.temp, f.wind, f.conditions, f.icon, location.latitude,
                        location.longitude, f.date));
            }
        }
        weather_dayDao dao = UserDatabaseObjects.getDaoSession().getWeather_dayDao();
        // Only rows with exactly this latitude and longitude are removed, so rows cached for other
        // positions are kept.
        dao.queryBuilder().where(weather_dayDao.Properties.Latitude.eq(location.latitude),
                weather_dayDao.Properties.Longitude.eq(location.longitude))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.insertInTx(days);
        onMSuccess(weather.city, days);
    }
}
