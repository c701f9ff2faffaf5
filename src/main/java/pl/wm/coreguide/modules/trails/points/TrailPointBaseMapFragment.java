package pl.wm.coreguide.modules.trails.points;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.modules.map.BaseMapHelper;

/**
 * A fragment with a Google map under its own layout, fitted to a trail's point markers or its
 * polylines. map is set when the map is ready; subclasses call super.onMapReady first.
 */
public abstract class TrailPointBaseMapFragment extends Fragment implements OnMapReadyCallback {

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

    protected CameraUpdate buildMarkerBounds(List<Marker> markers) {
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : markers) {
            points.add(marker.getPosition());
        }
        return BaseMapHelper.buildBounds(getContext(), points, false);
    }

    protected CameraUpdate buildPolyBounds(List<Polyline> polylines) {
        List<LatLng> points = new ArrayList<>();
        for (Polyline polyline : polylines) {
            points.addAll(polyline.getPoints());
        }
        return BaseMapHelper.buildBounds(getContext(), points, false);
    }

    /**
     * Moves to one marker keeping the zoom; null without a marker.
     */
    protected CameraUpdate buildBounds(Marker marker) {
        return marker != null ? CameraUpdateFactory.newLatLng(marker.getPosition()) : null;
    }
}
