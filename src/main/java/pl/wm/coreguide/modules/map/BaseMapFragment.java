/*
 * Gives map screens a GoogleMap placed behind their own views. onViewCreated hands the root view
 * to BaseMapHelper.attachMap, which requests the map, and onMapReady stores it in map. Until that
 * happens, map is null and center does nothing, so camera moves requested earlier are dropped
 * rather than failing. The buildBounds overloads collect the positions of objects or markers and
 * pass them to BaseMapHelper.buildBounds.
 */
package pl.wm.coreguide.modules.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.objects;

/**
 * A fragment with a Google map under its own layout (the object map, the quest map). map is set
 * when the map is ready; subclasses call super.onMapReady first.
 */
public abstract class BaseMapFragment extends Fragment implements OnMapReadyCallback {

    protected GoogleMap map;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must be a ViewGroup unless the layout already has map_container, because
        // attachMap casts it to add the container at index 0, beneath the other children.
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
     * The user's position is never included here. An empty list gives null, which center ignores.
     */
    protected CameraUpdate buildBounds(List<objects> objectsList) {
        List<LatLng> points = new ArrayList<>();
        for (objects single : objectsList) {
            points.add(single.getPosition());
        }
        return BaseMapHelper.buildBounds(getContext(), points, false);
    }

    /**
     * With withMyLocation true, ProximityManager's best location is added to the bounds, but only
     * when it has one.
     */
    protected CameraUpdate buildBounds(List<Marker> markers, boolean withMyLocation) {
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : markers) {
            points.add(marker.getPosition());
        }
        return BaseMapHelper.buildBounds(getContext(), points, withMyLocation);
    }
}
