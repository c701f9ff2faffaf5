/*
 * Draws each trail from the host's list as polylines on a Google map and highlights one trail at a
 * time. The host, resolved from the target fragment in onCreate, supplies the trail list and the
 * preselected id. onMapReady switches to satellite mode and runs loadMapPoints, which rebuilds the
 * polylines so that each list index matches the trail index. The host calls select(position) to
 * move the highlight, which dims the old trail's lines, makes the new one's opaque and animates
 * the camera to them.
 */
package pl.wm.coreguide.modules.trails;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class TrailMapFragment extends TrailBaseMapFragment implements GoogleMap.OnMarkerClickListener {

    /* Static field */
    public static final String TAG = TrailMapFragment.class.getSimpleName();
    /**
     * ORed into a color to force its alpha to 0xFF while keeping the RGB bits.
     */
    public static final int FULL_OPAQUE = 0xFF000000;
    /**
     * ANDed with a color to cap its alpha at 0x5F while keeping the RGB bits, so 0xFF336699
     * becomes 0x5F336699, and ORing FULL_OPAQUE restores 0xFF336699.
     */
    public static final int SEMI_TRANSPARENT = 0x5FFFFFFF;
    /**
     * Shared with the host, which adds the toolbar item under this id.
     */
    public static final int MENU_ITEM_MAP_CHANGE = 216;

    /* Listeners */
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    private ISOMapInterface.ISourceInterfaceMP iTrailSourceInterface;

    /* Data field */
    private List<Polyline> selectedPolyline;
    /**
     * One polyline list per trail, in trailList() order, so indexOf on this list gives a trail's
     * position.
     */
    private List<List<Polyline>> polylines = new ArrayList<>();

    public static TrailMapFragment newInstance() {
        return new TrailMapFragment();
    }

    /* Start of life cycle */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_somap, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Resolves the host interfaces from the target the host set before adding this fragment.
        attachFragment(getTargetFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess;
        if (item.getItemId() == MENU_ITEM_MAP_CHANGE) {
            toggle(item);
            isSuccess = true;
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }

        return isSuccess;
    }

    private void toggle(MenuItem item) {
        if (map != null) {
            SOFont.Icon icon;

            // The new icon shows the type the next tap switches to: the map icon while satellite
            // is on, the satellite icon while normal is on.
            if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                icon = SOFont.Icon.sod_map;
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                icon = SOFont.Icon.sod_map_sattelite;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            int color = getResources().getColor(R.color.toolbar_text_default);
            Drawable image = new IconicsDrawable(getActivity(), icon).color(color).sizeDp(24);
            item.setIcon(image);
        }
    }

    private void setPolylineColor(List<Polyline> polylines, boolean isSelected) {
        if (polylines.size() == 0) {
            return;
        }

        // The first line's color stands for the whole trail, because loadMapPoints gives all lines
        // of a trail the same color.
        int color = polylines.get(0).getColor();
        if (isSelected) {
            color |= FULL_OPAQUE;
        } else {
            color &= SEMI_TRANSPARENT;
        }

        for (Polyline element : polylines) {
            element.setColor(color);
        }
    }

    private void setPolylineColor(List<Polyline> polylines, int color) {
        for (Polyline element : polylines) {
            element.setColor(color);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target so it is not written into the saved state; a fragment recreated from
        // that state gets a null target, and both interfaces stay null.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    /* End of life cycle */

    public void attachFragment(Fragment targetFragment) {
        try {
            // A null target casts without error and leaves both interfaces null.
            iTrailInteractionInterfaceMP = (IInteractionInterfaceMP) targetFragment;
            iTrailSourceInterface = (ISOMapInterface.ISourceInterfaceMP) targetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(targetFragment.toString() + " must implement ITrailContentInterface");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        map.setOnMarkerClickListener(this);
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        loadMapPoints();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning true consumes the click, so the map neither centres on the marker nor opens
        // its info window.
        return true;
    }

    private void loadMapPoints() {
        if (map != null) {
            // Map overlays and the polylines list are cleared together so indexes stay aligned
            // with the trail list.
            map.clear();
            polylines.clear();
            boolean witMoveInto = false;
            selectedPolyline = null;
            CameraUpdate cu = null;

            if (iTrailSourceInterface != null) {
                final List<pl.wm.database.trails> trails = iTrailSourceInterface.trailList();
                final int listSize = trails.size();

                pl.wm.database.trails selectedTrail = CustomMObjects.getTrail(iTrailSourceInterface.idTrail());

                int currentTrailSelectedPosition = 0;
                for (int counter = 0; counter < listSize; counter++) {
                    pl.wm.database.trails currentTrail = trails.get(counter);

                    int color = MHelper.getColorFromColorName(currentTrail.getColor());

                    List<PolylineOptions> polys = currentTrail.getPolylineOptionsList();
                    List<Polyline> markedPolys = new ArrayList<>();
                    for (PolylineOptions p : polys) {
                        // Every trail starts dimmed; the selected one is raised to full alpha by
                        // markMarkerAsSelected.
                        p.color(SEMI_TRANSPARENT & color);
                        p.width(dpToPx(2));
                        markedPolys.add(map.addPolyline(p));
                    }
                    polylines.add(markedPolys);
                }

                // A preselected trail that is in the list frames the camera on its lines;
                // otherwise the bounds cover all trails, with the flag set when no trail was
                // resolved from the id.
                if (selectedTrail != null && trails.contains(selectedTrail)) {
                    currentTrailSelectedPosition = trails.indexOf(selectedTrail);
                    cu = super.buildBounds(polylines.get(currentTrailSelectedPosition));
                } else {
                    cu = super.buildBounds(polylines, selectedTrail == null);
                }

                // The camera is positioned without moving into the selected trail, as witMoveInto
                // is false here.
                center(cu, witMoveInto);
                // An empty list has nothing to highlight; otherwise position 0 is used when no
                // preselected trail matched.
                if (listSize > 0) {
                    markMarkerAsSelected(selectedPolyline, polylines.get(currentTrailSelectedPosition), witMoveInto);
                }
            }
        }
    }

    public void select(int position) {
        if (map != null) {
            // position must index polylines, which holds entries only after loadMapPoints has run.
            markMarkerAsSelected(selectedPolyline, polylines.get(position), true);
        }
    }

    private void markMarkerAsSelected(List<Polyline> oldPolyline, List<Polyline> newPolyline, boolean witMoveInto) {
        final List<pl.wm.database.trails> trails = iTrailSourceInterface.trailList();

        pl.wm.database.trails currentTrail = null;
        if (oldPolyline != null) {
            // Reselecting the already highlighted trail changes nothing.
            if (oldPolyline.equals(newPolyline)) return;

            currentTrail = trails.get(polylines.indexOf(oldPolyline));
            setPolylineColor(oldPolyline, false);
        }

        currentTrail = trails.get(polylines.indexOf(newPolyline));
        setPolylineColor(newPolyline, true);
        selectedPolyline = newPolyline;

        if (witMoveInto) {
            CameraUpdate cu = super.buildBounds(newPolyline);
            // buildBounds may return null, and then the camera stays where it is.
            if (cu != null) {
                map.animateCamera(cu);
            }
        }

    }
}
