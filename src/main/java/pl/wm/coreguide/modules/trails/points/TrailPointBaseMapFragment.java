package pl.wm.coreguide.modules.trails.points;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.modules.map.BaseMapFragment;
import pl.wm.coreguide.modules.map.BaseMapHelper;

/**
 * The map fragment fitted to a trail's point markers or its polylines. map is set when the map is
 * ready; subclasses call super.onMapReady first.
 */
public abstract class TrailPointBaseMapFragment extends BaseMapFragment {

    protected CameraUpdate buildMarkerBounds(List<Marker> markers) {
        return buildBounds(markers, false);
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
