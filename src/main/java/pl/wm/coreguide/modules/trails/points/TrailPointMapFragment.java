/*
 * Shows one trail on a Google map: its polylines drawn in the trail colour and a numbered marker
 * for each point, with one marker highlighted as selected. onCreate reads the trail id and takes
 * the host from the target fragment. When onMapReady fires, the map is filled with data pulled
 * from that host: idTrail, idTrailPoint and the point list. A tapped marker's index is reported to
 * the host, and the host calls select(position) to move the highlight and animate the camera. The
 * fragment also switches the map between normal and satellite from a menu item, shows the trail
 * description in a dialog and stops the injected audio player in onStop.
 */
package pl.wm.coreguide.modules.trails.points;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.database.apps;
import pl.wm.database.trails;
import pl.wm.database.trails_points;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.ui.helpers.MHelper;
import pl.wm.mobilneapi.ui.helpers.MWebHelper;

public class TrailPointMapFragment extends TrailPointBaseMapFragment implements GoogleMap.OnMarkerClickListener, AudioFragment {
    public static final String TAG = "TrailPointMapFragment";

    public static final String TRAIL_ID = "TrailPointMapFragment.TRAIL_ID";
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * Filled in the sorted point order, so a marker's index equals the point's position and its
     * label is that index plus 1.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * The currently highlighted marker; loadMapPoints resets it to null when it clears the map.
     */
    private Marker selectedMarker;
    public static final int SEMI_TRANSPARENT = 0x5FFFFFFF;
    public static final int FULL_OPAQUE = 0xFF000000;
    /**
     * Id of the menu item that TrailPointMapCheckedFragment adds and this fragment handles.
     */
    public static final int MENU_ITEM_MAP_CHANGE = 319;

    /**
     * Stays -1 when the TRAIL_ID argument is missing.
     */
    private long trailId = -1;
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    private ISOMapInterface.ISourceInterfaceMP iTrailSourceInterface;
    private trails trail;
    private View descriptionIcon;

    @Inject
    protected AudioHelper audioHelper;

    public static TrailPointMapFragment newInstance(long trailId) {
        TrailPointMapFragment result = new TrailPointMapFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong(TRAIL_ID, trailId);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_trail_point_somap, container, false);
        bindViews(result);
        setupViews();
        return result;
    }

    private void bindViews(View view) {
        descriptionIcon = view.findViewById(R.id.icon_description);
        descriptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionClicked();
            }
        });
    }

    private void setupViews() {
        // onCreate sets trailId before onCreateView runs, so this lookup sees the real id.
        trails trail = CustomMObjects.getTrail(trailId);
        // The description icon is shown only when the description has visible text
        final boolean hidden = (trail == null || trail.getDescription() == null || Html.fromHtml(trail.getDescription()).toString().trim().length() == 0);
        descriptionIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void descriptionClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "trail_description_open");
        // Needs the trail loaded in onCreate and an attached activity; otherwise only the
        // analytics event is sent.
        if (trail != null && getActivity() != null) {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).positiveText(R.string.dialog_close).customView(R.layout.dialog_trail_description, false).show();
            WebView wb = (WebView) dialog.getCustomView().findViewById(R.id.webview);
            // The trail name goes in an h1 heading above the description HTML, styled with the
            // app's stylesheet.
            String html = new MWebHelper.Builder(getActivity()).addContent("<h1>" + trail.getName() + "</h1>" +
                    trail.getDescription()).addStyle(getStyle()).build().getHtml();
            wb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    protected String getStyle() {
        apps app = MObjects.getApp();
        return app.getStyle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            trailId = getArguments().getLong(TRAIL_ID, -1);
        }
        // This field serves the description dialog and marker icon colours; loadMapPoints looks up
        // the trail again from the host's id.
        trail = CustomMObjects.getTrail(trailId);
        // Injection fills audioHelper, which stopAudio reads on every onStop.
        injectComponent();
        setHasOptionsMenu(true);
        // The host is the fragment set with setTargetFragment before the attach transaction.
        attachFragment(getTargetFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_MAP_CHANGE) {
            toggle(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggle(MenuItem item) {
        if (map != null) {
            final SOFont.Icon icon;
            // The icon always shows the type the next tap will switch to: sod_map while satellite
            // is on, and sod_map_sattelite while normal is on, matching the host's initial icon.
            if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                icon = SOFont.Icon.sod_map;
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                icon = SOFont.Icon.sod_map_sattelite;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            final int color = getResources().getColor(R.color.toolbar_text_default);
            final Drawable image = new IconicsDrawable(getContext(), icon).color(color).sizeDp(24);
            item.setIcon(image);
        }
    }

    private void injectComponent() {
        SOApplication.get(getActivity()).getAudioComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clearing the target keeps the host out of the saved state. After a restore,
        // attachFragment gets null, both interfaces stay null and loadMapPoints draws nothing.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    public void attachFragment(Fragment fragment) {
        // Casting null succeeds, so a missing target leaves both fields null instead of throwing.
        try {
            iTrailInteractionInterfaceMP = (IInteractionInterfaceMP) fragment;
            iTrailSourceInterface = (ISOMapInterface.ISourceInterfaceMP) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement ITrailContentInterface");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The click listener is set before the points are loaded, so every added marker reports
        // through onMarkerClick.
        map.setOnMarkerClickListener(this);
        loadMapPoints();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default marker behaviour does not run; a
        // marker not in the list reports -1.
        int position = markers.indexOf(marker);
        iTrailInteractionInterfaceMP.onMarkerPointClicked(position);
        return true;
    }

    private void loadMapPoints() {
        if (map != null) {
            // Clears the map and all local marker state, so another call does not stack duplicate
            // markers or lines.
            map.clear();
            markers.clear();
            polylines.clear();
            selectedMarker = null;
            if (iTrailSourceInterface != null) {
                final trails trail = CustomMObjects.getTrail(iTrailSourceInterface.idTrail());
                final trails_points point = CustomMObjects.getTrailPoint(iTrailSourceInterface.idTrailPoint());
                int position = 0;
                final int color = MHelper.getColorFromColorName(trail.getColor());
                List<PolylineOptions> polylineOptionsList = trail.getPolylineOptionsList();
                for (PolylineOptions po : polylineOptionsList) {
                    po.color(color);
                    po.width(dpToPx(2));
                    polylines.add(map.addPolyline(po));
                }
                // Markers follow the points sorted by order, which sets both their numbering and
                // the positions the host and pager use.
                final List<trails_points> pointsList = trails_points.getSortedByOrder(iTrailSourceInterface.trailPointsList());
                addMarkers(trail, pointsList);
                final CameraUpdate cameraUpdate;
                // The camera fits the markers, or the polylines if there are none. The selected
                // position is the requested point's index in the sorted list, or 0; a point fourth
                // in order gives position 3 and highlights the marker labelled 4.
                if (markers.size() > 0) {
                    cameraUpdate = super.buildMarkerBounds(markers);
                    if (point != null && pointsList.contains(point)) {
                        position = pointsList.indexOf(point);
                    }
                } else {
                    cameraUpdate = super.buildPolyBounds(polylines);
                }
                center(cameraUpdate, false);
                if (markers.size() > 0) {
                    // selectedMarker is null here, so no old icon is reset, and false skips the
                    // camera animation because the bounds were just applied.
                    markMarkerAsSelected(selectedMarker, markers.get(position), false);
                }
            }
        }
    }

    private void addMarkers(final trails trail, final List<trails_points> points) {
        for (final trails_points single : points) {
            // The label is the point's first index plus 1, so equal points in the list share a
            // number.
            markers.add(map.addMarker(MarkerHelper.TrailsPoints.getMarkerObjects
                    (getContext(), single, points.indexOf(single) + 1, trail.getColor(), false)));
        }
    }

    public void select(final int position) {
        if (map != null) {
            // position indexes markers in sorted order, the same order the pager uses.
            markMarkerAsSelected(selectedMarker, markers.get(position), true);
        }
    }

    /**
     * Reselecting the current marker returns early without moving the camera. Otherwise the old
     * marker gets its normal icon back, the new one gets the selected icon, and the camera
     * animates only when asked and when bounds can be built.
     */
    private void markMarkerAsSelected(final Marker oldMarker, final Marker newMarker, final boolean witMoveInto) {
        iTrailSourceInterface.trailPointsList();
        if (oldMarker != null) {
            if (oldMarker.equals(newMarker)) return;
            oldMarker.setIcon(MarkerHelper.TrailsPoints.getIcon(getContext(), markers.indexOf(oldMarker) + 1, trail.getColor(), false));
        }
        newMarker.setIcon(MarkerHelper.TrailsPoints.getIcon(getContext(), markers.indexOf(newMarker) + 1, trail.getColor(), true));
        selectedMarker = newMarker;
        if (witMoveInto) {
            final CameraUpdate cu = super.buildBounds(newMarker);
            if (cu != null)
                map.animateCamera(cu);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAudio();
    }

    @Override
    public void stopAudio() {
        // Stops only while playing, so repeated onStop calls are harmless.
        if (audioHelper.isPlaying()) {
            audioHelper.stop();
        }
    }

}
