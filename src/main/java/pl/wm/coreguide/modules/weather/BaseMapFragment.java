/*
 * Attaches a Google map once the view exists and keeps the ready map in map, which stays null
 * until onMapReady runs. Camera moves and bounds building go through BaseMapHelper. The two
 * builders first gather LatLng lists, from community positions or from points passed in. center
 * and any subclass code that uses map belong after onMapReady.
 */
package pl.wm.coreguide.modules.weather;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.modules.map.BaseMapHelper;
import pl.wm.database.geo_community;

/**
 * A drawer screen with a Google map under its own layout (the weather map). map is set when the
 * map is ready; subclasses call super.onMapReady first.
 */
public abstract class BaseMapFragment extends SODrawerBaseFragment implements OnMapReadyCallback {

    protected GoogleMap map;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is passed twice; as the OnMapReadyCallback it is what receives the map in
        // onMapReady below.
        BaseMapHelper.attachMap(this, view, this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    protected void center(CameraUpdate update, boolean animate) {
        BaseMapHelper.center(map, update, animate);
    }

    protected int dpToPx(int dp) {
        return BaseMapHelper.dpToPx(getContext(), dp);
    }

    /**
     * Each community adds one point, its position; a null list throws when iterated, and an empty
     * one gives BaseMapHelper no points to fit.
     */
    protected CameraUpdate buildBounds(List<geo_community> communities) {
        List<LatLng> points = new ArrayList<>();
        for (geo_community community : communities) {
            points.add(community.getPosition());
        }
        return BaseMapHelper.buildBounds(getContext(), points, false);
    }

    protected CameraUpdate buildLatLngBounds(List<LatLng> points, boolean withMyLocation) {
        // withMyLocation is handed on to BaseMapHelper unchanged; the list is not copied or
        // filtered here.
        return BaseMapHelper.buildBounds(getContext(), points, withMyLocation);
    }
}
