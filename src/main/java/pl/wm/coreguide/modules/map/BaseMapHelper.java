package pl.wm.coreguide.modules.map;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.data.managers.ProximityManager;

/**
 * What the base map fragments of the map, weather, newmap and trail screens share: the map put
 * under the fragment's own layout, moving the camera and fitting it to points.
 */
public final class BaseMapHelper {
    private static final String MAP_TAG = "BaseMapHelper.MAP";
    private static final int BOUNDS_PADDING_DP = 40;

    private BaseMapHelper() {
    }

    /**
     * Puts a map fragment behind the other views of the fragment's root view (a ViewGroup) and
     * asks it for the map; a map kept by the child fragment manager is reused.
     */
    public static void attachMap(Fragment fragment, View view, OnMapReadyCallback callback) {
        if (view.findViewById(R.id.map_container) == null) {
            FrameLayout container = new FrameLayout(view.getContext());
            container.setId(R.id.map_container);
            ((ViewGroup) view).addView(container, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        FragmentManager fm = fragment.getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag(MAP_TAG);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().add(R.id.map_container, mapFragment, MAP_TAG).commit();
        }
        mapFragment.getMapAsync(callback);
    }

    /**
     * Does nothing without a map or an update.
     */
    public static void center(GoogleMap map, CameraUpdate update, boolean animate) {
        if (map != null && update != null) {
            if (animate) {
                map.animateCamera(update);
            } else {
                map.moveCamera(update);
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A camera update that shows all the points (and the user's last known position if
     * withMyLocation); null without any point.
     */
    public static CameraUpdate buildBounds(Context context, List<LatLng> points, boolean withMyLocation) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        LatLng myLocation = withMyLocation ? ProximityManager.getCurentBestLocation() : null;
        if (myLocation != null) {
            builder.include(myLocation);
        }
        return CameraUpdateFactory.newLatLngBounds(builder.build(), dpToPx(context, BOUNDS_PADDING_DP));
    }
}
