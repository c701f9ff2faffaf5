/*
 * Shows every community on a map as a filled area plus a marker whose icon shows its first cached
 * weather reading, and opens the forecast view for a community when its marker is tapped. onCreate
 * loads the communities, onCreateView starts one weather request per community, and onMapReady
 * draws polygons, centers the camera and adds markers through loadMapPoints. Once every request
 * has succeeded, onWeatherDownloaded rebuilds the marker icons from the local database. markers is
 * filled in the same order as communities, so a marker's index is also its community's index;
 * click handling and the icon refresh both rely on that.
 */
package pl.wm.coreguide.modules.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOWeatherIconMap;
import pl.wm.database.geo_community;
import pl.wm.localdatabase.weather_day;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MWeatherCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MWeather;

public class WeatherMapFragment extends BaseMapFragment implements GoogleMap.OnMarkerClickListener {

    public static final String TAG = "WeatherMapFragment";
    public static final String TITLE = "WeatherMapFragment.TITLE";
    public static final String SUBTITLE = "WeatherMapFragment.SUBTITLE";

    private String title;
    private String subtitle;

    private List<Polygon> polygons = new ArrayList<Polygon>();
    /**
     * Index i holds the marker for communities.get(i); it is filled only by addMarkers after a
     * clear.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private List<geo_community> communities;
    /**
     * Counts successful responses in the current getWeather round; reset to 0 when a round starts.
     */
    private int downloadedCount;


    public static WeatherMapFragment newInstance(String title, String subtitle) {
        WeatherMapFragment result = new WeatherMapFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        result.setArguments(bundle);
        return result;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
        communities = CustomMObjects.getAllCommunities();
        SOAnalyticsHelper.sendEvent(getActivity(), "map_weather_open");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_somap, container, false);

        // Downloads start before the map is ready, so responses may arrive before any marker
        // exists.
        setupViews();

        return result;
    }

    private void setupViews() {
        getWeather();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target fragment so no target reference goes into the saved state.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the default info window with the no_info_window layout; context must be an
     * Activity, since it is cast to one for its inflater. The Maps API calls getInfoContents only
     * when getInfoWindow returns null.
     */
    public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context = null;

    public MapWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return ((Activity) context).getLayoutInflater().inflate(R.layout.no_info_window, null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        map.setOnMarkerClickListener(this);
        map.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));
        // A fixed starting view at zoom 7; loadMapPoints then recenters on the polygons or the
        // community positions.
        center(CameraUpdateFactory.newLatLngZoom(new LatLng(53.564523, 20.987849), 7), false);
        loadMapPoints();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int position = markers.indexOf(marker);
        if (position != -1) {
            onCommunityClicked(position);
        }
        // Returning true consumes the tap, so the map neither opens an info window nor moves the
        // camera, even for a marker not found in the list.
        return true;
    }

    private void onCommunityClicked(int position) {
        geo_community community = communities.get(position);
        if (community != null) {
            Activity activity = getActivity();
            // The host must be a BaseActivity for this cast; getActivity returns null once the
            // fragment is detached.
            if (activity != null) {
                ((BaseActivity) activity).setupWeatherView(community.getName(), community.getPosition());
            }
        }
    }

    /**
     * Errors do not increment downloadedCount, so onWeatherDownloaded runs only in a round where
     * every request succeeds; with no communities nothing is requested.
     */
    private void getWeather() {
        downloadedCount = 0;
        for (geo_community single : communities) {
            MConnection.get().getWeather(single.getPosition(),
                    new MWeatherCallback<MWeather>(single.getPosition()) {
                        @Override
                        public void onMError(String message) {
                        }
                        @Override
                        public void onMSuccess(String city, List<weather_day> days) {
                            downloadedCount++;
                            // Compared with the total community count, so the refresh fires once,
                            // on the last success.
                            if (downloadedCount == communities.size()) {
                                onWeatherDownloaded();
                            }
                        }
                    });
        }
    }

    private void onWeatherDownloaded() {
        // Responses can arrive after detaching or before the map is ready; if markers is still
        // empty the loop does nothing, and addMarkers later builds icons from the same cache.
        if (isAdded() && map != null) {
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).setIcon(
                        getMarkerIcon(communities.get(i))
                );
            }
        }
    }

    public void loadMapPoints() {
        if (map != null) {
            // map.clear removes all shapes and markers, so both lists are cleared to keep indices
            // aligned with communities. Polygons come before centerCamera, which reads their
            // points.
            map.clear();
            markers.clear();
            polygons.clear();
            addPolygons();
            centerCamera();
            addMarkers();
        }
    }

    private void centerCamera() {
        List<LatLng> points = new ArrayList<LatLng>();
        for (Polygon single : polygons) {
            points.addAll(single.getPoints());
        }
        // Bounds come from all polygon vertices when any exist, otherwise from the communities
        // themselves.
        if (points.size() > 0) {
            center(super.buildLatLngBounds(points, false), false);
        } else {
            center(super.buildBounds(communities), false);
        }
    }

    private void addMarkers() {
        for (geo_community single : communities) {
            markers.add(
                    map.addMarker(
                            getMarkerObjects(single)
                    )
            );
        }
    }

    public MarkerOptions getMarkerObjects(geo_community community) {
        TypedValue outValue = new TypedValue();
        // The vertical anchor comes from a float dimension resource read through TypedValue; x is
        // fixed at 0.5 to center the icon horizontally on the point.
        getResources().getValue(R.dimen.weather_map_anchor, outValue, true);
        float anchor = outValue.getFloat();
        MarkerOptions markerOptions = MObjects.getMarker(community);
        markerOptions.icon(getMarkerIcon(community));
        markerOptions.anchor(0.5f, anchor);

        return markerOptions;
    }

    private BitmapDescriptor getMarkerIcon(geo_community community) {

        // meteocons_56 is the fallback both when no readings are cached and when the symbol has no
        // matching drawable.
        int iconRes = R.drawable.meteocons_56;

        List<weather_day> daysWeather = UserDatabaseObjects.getWeatherDays(community.getPosition());
        if (daysWeather.size() > 0) {
            iconRes = getIconRes(SOWeatherIconMap.getInstance().getSymbol(daysWeather.get(0).getIcon()));
        }

        // getIdentifier returns 0 when the drawable does not exist
        if (iconRes <= 0) {
            iconRes = R.drawable.meteocons_56;
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), iconRes);
        // Scaled to 75 percent with truncation, so a 100 by 100 bitmap becomes 75 by 75.
        icon = Bitmap.createScaledBitmap(icon, (int) (icon.getWidth() * 0.75f), (int) (icon.getHeight() * 0.75f), true);

        BitmapDescriptor result;

         // Without readings the marker is the plain scaled icon; otherwise the first reading's
         // temperature is drawn in a strip below it.
         if (daysWeather.isEmpty()) {
            result = BitmapDescriptorFactory.fromBitmap(icon);
         } else {

            String temp = String.format(getString(R.string.pattern_temperature), daysWeather.get(0).getTemp());

            Paint paint = new Paint();
            // Text size is 30 percent of the scaled icon height, e.g. 22.5 px for a 75 px icon.
            paint.setTextSize(icon.getHeight() * 0.3f);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            float baseline = -paint.ascent(); // ascent() is negative
            // Descent plus the positive ascent, rounded: ascent -17 and descent 5 give 22, so the
            // bitmap grows by 22 px and the baseline sits 11 px above its bottom, centered
            // horizontally by Align.CENTER.
            int textHeight = (int) (paint.descent() + baseline + 0.5f);

            Bitmap bitmap =  Bitmap.createBitmap(icon.getWidth(), icon.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(icon, 0, 0, null);

            canvas.drawText(temp, bitmap.getWidth() / 2f, bitmap.getHeight() - textHeight / 2f, paint);

            result = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        return result;
    }

    private int getIconRes(String symbol) {
        return getResources().getIdentifier(symbol, "drawable", getContext().getPackageName());
    }

    private void addPolygons() {
        for (geo_community single : communities) {
            String encoded = single.getGeometry_encoded();
            // Communities without encoded geometry get only a marker, no polygon.
            if (encoded == null || encoded.length() == 0) {
                continue;
            }
            List<PolygonOptions> polylineOptionsList = single.getPolygonOptions();
            for (PolygonOptions po : polylineOptionsList) {
                // Fill and stroke share the same RGB, the fill with partial alpha so the map shows
                // through; stroke width is 2 dp converted to pixels.
                po.fillColor(0x5FBFBF7F);
                po.strokeColor(0xFFBFBF7F);
                po.strokeWidth(dpToPx(2));
                polygons.add(map.addPolygon(po));
            }
        }
    }

}
