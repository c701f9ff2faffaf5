package pl.wm.coreguide.modules.trails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.modules.map.BaseMapHelper;

/**
 * A fragment with a Google map under its own layout, fitted to trail polylines. map is set when
 * the map is ready; subclasses call super.onMapReady first.
 */
public abstract class TrailBaseMapFragment extends Fragment implements OnMapReadyCallback {

    protected GoogleMap map;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
     * Fits one trail; null for no trail (null or empty).
     */
    protected CameraUpdate buildBounds(List<Polyline> polylines) {
        List<LatLng> points = new ArrayList<>();
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                points.addAll(polyline.getPoints());
            }
        }
        return BaseMapHelper.buildBounds(getContext(), points, false);
    }

    /**
     * Fits all trails, each a list of polylines.
     */
    protected CameraUpdate buildBounds(List<List<Polyline>> trails, boolean withMyLocation) {
        List<LatLng> points = new ArrayList<>();
        for (List<Polyline> trail : trails) {
            for (Polyline polyline : trail) {
                points.addAll(polyline.getPoints());
            }
        }
        return BaseMapHelper.buildBounds(getContext(), points, withMyLocation);
    }
}
