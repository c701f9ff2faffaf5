/*
 * Shows a forecast for one location as a list of day cards, filled first from readings in the
 * local database and then from a network request. Title, subtitle and coordinates go into the
 * arguments in newInstance and are read back in onCreate; without arguments, location stays null.
 * onCreateView binds the views, then setupViews fills WeatherDayAdapter from the cache, toggles
 * the placeholder and starts getWeather, whose success callback replaces the adapter contents. The
 * adapter's row count decides both the placeholder and whether the loading alert is shown and
 * hidden.
 */
package pl.wm.coreguide.modules.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.localdatabase.weather_day;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MWeatherCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MWeather;

public class WMWeatherFragment extends SODrawerBaseFragment {

    public static final String TAG = "WMWeatherFragment";
    public static final String TITLE = "WMWeatherFragment.TITLE";
    public static final String SUBTITLE = "WMWeatherFragment.SUBTITLE";
    public static final String LATITUDE = "WMWeatherFragment.LATITUDE";
    public static final String LONGITUDE = "WMWeatherFragment.LONGITUDE";

    private String title;
    private String subtitle;

    private LatLng location;

    protected ListView list;
    private TextView placeholder;
    private WeatherDayAdapter weatherAdapter;


    /**
     * location must not be null, since its latitude and longitude are read directly.
     */
    public static WMWeatherFragment newInstance(String title, String subtitle, LatLng location) {
        WMWeatherFragment result = new WMWeatherFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putDouble(LATITUDE, location.latitude);
        bundle.putDouble(LONGITUDE, location.longitude);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            // Double.MIN_VALUE is the smallest positive double, so a missing coordinate becomes a
            // value just above zero, not zero.
            location = new LatLng(
                    getArguments().getDouble(LATITUDE, Double.MIN_VALUE),
                    getArguments().getDouble(LONGITUDE, Double.MIN_VALUE)
            );
        }
        SOAnalyticsHelper.sendEvent(getActivity(), "weather_community_open");
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_wm_weather, container, false);

        // bind must run first, because setupViews uses list and, through refreshPlaceholder,
        // placeholder.
        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        list = (ListView) view.findViewById(R.id.list);
        placeholder = (TextView) view.findViewById(R.id.placeholder);
    }

    private void setupViews() {
        // Cached readings fill the list before the request returns; convertToDays returns a new
        // ArrayList, which the adapter later clears and refills in place.
        List<weather_day> daysWeather = UserDatabaseObjects.getWeatherDays(location);
        weatherAdapter = new WeatherDayAdapter(getActivity(), WeatherDayAdapter.convertToDays(getContext(), daysWeather));
        list.setAdapter(weatherAdapter);

        refreshPlaceholder();
        getWeather();
    }

    private void getWeather() {
        // The alert is shown only when the cache produced no rows; with cached days the request
        // runs without it.
        if (weatherAdapter.getCount() == 0) {
            SOAlerManager.get().showAlertSynchronize(getContext(), R.string.dialog_downloading, R.string.dialog_please_wait);
        }
        MConnection.get().getWeather(location, new MWeatherCallback<MWeather>(location) {

            @Override
            public void onMSuccess(String city, List<weather_day> days) {
                // Checked before setWeatherDays, so the count still reflects the cached rows that
                // decided whether the alert was shown.
                if (weatherAdapter.getCount() == 0) {
                    SOAlerManager.get().hide();
                }

                weatherAdapter.setWeatherDays(WeatherDayAdapter.convertToDays(getContext(), days));
                refreshPlaceholder();
            }

            @Override
            public void onMError(String message) {
                // On error the cached rows and the placeholder state stay as they were.
                if (weatherAdapter.getCount() == 0) {
                    SOAlerManager.get().hide();
                }
            }
        });
    }

    private void showPlaceholder(boolean visible) {
        // placeholder is null before bind runs or when the layout has no view with that id.
        if (placeholder != null) {
            placeholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshPlaceholder() {
        showPlaceholder(weatherAdapter.getCount() == 0);
    }
}
