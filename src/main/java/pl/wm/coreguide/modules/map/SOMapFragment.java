/*
 * Shows a Google Map of the objects supplied by the target fragment, with community outlines,
 * object polygons and trail polylines, and reports marker taps back to that fragment. onCreate
 * binds the target fragment through attachFragment. Once the map is ready, loadMapPoints wipes the
 * map, fits the camera to the objects and draws shapes and trails, then hands marker creation to a
 * MarkersLoader AsyncTask. The loader adds markers on the UI thread and highlights one of them.
 * The markers list stays index-aligned with the source's restaurants() list, and clicks, selection
 * and icon lookups all rely on that order.
 */
package pl.wm.coreguide.modules.map;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.database.geo_community;
import pl.wm.database.objects;
import pl.wm.database.trails;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.managers.ProximityManager;
import pl.wm.mobilneapi.ui.helpers.MHelper;

/**
 * Marker clicks are handled by this fragment itself; onMapReady registers it as the listener.
 */
public class SOMapFragment extends BaseMapFragment implements
        GoogleMap.OnMarkerClickListener {

    public static final String TAG = "SOMapFragment";

    /**
     * Item id that onOptionsItemSelected intercepts to switch between the normal and satellite map
     * types; any other id goes to the superclass.
     */
    public static final int MENU_ITEM_MAP_CHANGE = 312;

    /**
     * Fills are these values ANDed with TRANSPARENCY and strokes use them opaque, e.g. 0xFFBFBF7F
     * & 0x5FFFFFFF = 0x5FBFBF7F, so alpha drops from 0xFF to 0x5F while RGB is kept. Each
     * satellite value currently equals its normal counterpart, so the map type only changes the
     * look once they differ.
     */
    public static final int SATELLITE_FILL = 0xFFBFBF7F;
    public static final int NORMAL_OBJECT_FILL = 0xFFBF7F7F;
    public static final int SATELLITE_OBJECT_FILL = 0xFFBF7F7F;
    public static final int NORMAL_FILL = 0xFFBFBF7F;
    /* masked with a fill colour (&) to lower its alpha */
    public static final int TRANSPARENCY = 0x5FFFFFFF;

    /**
     * Argument keys written by newInstance; COMMUNITY is read back in onCreate.
     */
    public static final String TITLE = "SOMapFragment.TITLE";
    public static final String SUBTITLE = "SOMapFragment.SUBTITLE";
    public static final String COMMUNITY = "SOMapFragment.COMMUNITY";

    /**
     * Target zoom levels for highlighting a marker; the four- and five-argument
     * markMarkerAsSelected only zoom in to them, never out.
     */
    private static final float MAP_ZOOM_IN_SELECTED = 14f;
    private static final float MAP_ZOOM_IN_CLOSEST = 13f;
    private static final float MAP_ZOOM_IN_AREA = 10.5f;


    public static SOMapFragment newInstance(String title, String subtitle) {
        // Long.MIN_VALUE marks that no community was given; onCreate uses the same default when
        // the key is absent.
        return newInstance(title, subtitle, Long.MIN_VALUE);
    }

    public static SOMapFragment newInstance(String title, String subtitle, long community) {
        SOMapFragment fragment = new SOMapFragment();
        Bundle arguments = new Bundle(3);
        arguments.putString(TITLE, title);
        arguments.putString(SUBTITLE, subtitle);
        arguments.putLong(COMMUNITY, community);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The initialiser calls getStartingValue during construction, so the animator runs from 0.5 to
     * 1; setupAnimator later gives it its duration. It is shared, so each use removes earlier
     * listeners first.
     */
    private ValueAnimator markerAnimator = ValueAnimator.ofFloat(getStartingValue(), 1f);
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    private ISOMapInterface.ISourceInterfaceMP iTrailSourceInterface;
    /**
     * Currently highlighted marker, or null; MarkersLoader resets it before new markers arrive.
     */
    private Marker selectedMarker;
    /**
     * Same order as iTrailSourceInterface.restaurants(): entry i is the marker of object i.
     */
    protected List<Marker> markers = new ArrayList<>();
    /**
     * Community and object polygons are kept apart because each group has its own colour pair,
     * which toggle reapplies.
     */
    private List<Polygon> polygons = new ArrayList<>();
    private List<Polygon> objectsPolygons = new ArrayList<>();
    /**
     * One inner list per trail, holding that trail's segments.
     */
    private List<List<Polyline>> polylines = new ArrayList<>();
    private long communityId;

    private static final float MARKER_SCALE = 1;
    private static final float MARKER_BITMAP_BIG = 2f;
    private static final long MARKER_RESIZE_TIME = 1000;//ms

    private float getStartingValue() {
        return 0.5f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_somap, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments communityId keeps the field default 0, not Long.MIN_VALUE.
        if (getArguments() != null) {
            communityId = getArguments().getLong(COMMUNITY, Long.MIN_VALUE);
        }
        setHasOptionsMenu(true);
        setupAnimator();
        // The data source and click receiver come from the target fragment, so the target must be
        // set before onCreate. A null target leaves both interfaces null, since casting null
        // succeeds.
        attachFragment(getTargetFragment());
    }

    private void setupAnimator() {
        markerAnimator.setDuration(MARKER_RESIZE_TIME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_MAP_CHANGE) {
            toggle(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing until the map exists. Flips the map type, repaints every kept polygon with that
     * type's colours and swaps the menu icon. Polygons added later read getMapType() in
     * addPolygons, so both paths give the same colours.
     */
    private void toggle(MenuItem item) {
        if (map != null) {
            SOFont.Icon newMenuIcon;
            if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                newMenuIcon = SOFont.Icon.sod_map;
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                for (Polygon single : polygons) {
                    single.setFillColor(SATELLITE_FILL & TRANSPARENCY);
                    single.setStrokeColor(SATELLITE_FILL);
                }
                for (Polygon single : objectsPolygons) {
                    single.setFillColor(SATELLITE_OBJECT_FILL & TRANSPARENCY);
                    single.setStrokeColor(SATELLITE_OBJECT_FILL);
                }
            } else {
                newMenuIcon = SOFont.Icon.sod_map_sattelite;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                for (Polygon single : polygons) {
                    single.setFillColor(NORMAL_FILL & TRANSPARENCY);
                    single.setStrokeColor(NORMAL_FILL);
                }
                for (Polygon single : objectsPolygons) {
                    single.setFillColor(NORMAL_OBJECT_FILL & TRANSPARENCY);
                    single.setStrokeColor(NORMAL_OBJECT_FILL);
                }
            }

            int color = getResources().getColor(R.color.toolbar_text_default);
            Drawable image = new IconicsDrawable(getContext(), newMenuIcon).color(color).sizeDp(24);
            item.setIcon(image);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The target is cleared before the state is saved, so a restored instance gets null in
        // onCreate and loadMapPoints then only clears the map, because iTrailSourceInterface stays
        // null.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    /**
     * The fragment must implement both interfaces; a failed cast is rethrown with the fragment's
     * name in the message.
     */
    public void attachFragment(Fragment childFragment) {
        try {
            iTrailInteractionInterfaceMP = (IInteractionInterfaceMP) childFragment;
            iTrailSourceInterface = (ISOMapInterface.ISourceInterfaceMP) childFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(childFragment.toString() + " must implement ITrailContentInterface");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map is read right after this call, so the superclass must have assigned it there.
        super.onMapReady(googleMap);
        map.setOnMarkerClickListener(this);
        map.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));
        // Fixed start view at zoom 7 without animation; loadMapPoints below recentres on the
        // objects' bounds when a source is attached.
        center(CameraUpdateFactory.newLatLngZoom(new LatLng(53.564523, 20.987849), 7.0f), false);
        loadMapPoints(communityId);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // indexOf yields -1 for a marker not in the list; otherwise the position is also the
        // object's index in restaurants(). Returning true consumes the click, so the map skips its
        // default camera move and info window.
        int position = markers.indexOf(marker);
        iTrailInteractionInterfaceMP.onMarkerPointClicked(position);
        return true;
    }

    /**
     * Does nothing before onMapReady. Every list is cleared along with map.clear() so none keeps
     * removed shapes, and update listeners are dropped so the animator cannot redraw a removed
     * marker.
     */
    public void loadMapPoints(long communityId) {
        if (map != null) {
            map.clear();
            markers.clear();
            polygons.clear();
            objectsPolygons.clear();
            polylines.clear();
            markerAnimator.removeAllUpdateListeners();
            if (iTrailSourceInterface != null) {
                List<objects> points = iTrailSourceInterface.restaurants();
                // The camera is fitted first; polygons and trails are drawn synchronously, while
                // markers arrive later from the async loader.
                center(super.buildBounds(points), false);
                addPolygons(communityId);
                addPolygons(points);
                List<trails> trails = iTrailSourceInterface.trails();
                addTrails(trails);
                requestMarkers(points);
            }
        }
    }

    protected void requestMarkers(List<objects> points) {
        MarkersLoader loader = new MarkersLoader(true);
        // A snapshot array is passed, so the background thread never iterates the source's live
        // list.
        loader.execute(new ArrayList<>(points).toArray(new objects[points.size()]));
    }

    /**
     * Synchronous fallback for a failed load; adds markers in list order, which keeps markers
     * aligned with restaurants().
     */
    protected void addMarkers(List<objects> transfer) {
        for (objects single : transfer) {
            markers.add(map.addMarker(MarkerHelper.Objects.getMarkerObjects(getContext(), single,false)));
        }
    }


    /**
     * Only objects with a non-empty encoded polygon are drawn, and one object may yield several
     * polygons. Colours follow the current map type, matching what toggle sets.
     */
    private void addPolygons(List<objects> objectsList) {
        for (objects single : objectsList) {
            String encoded = single.getPolygons_encoded();

            if (encoded != null && encoded.length() != 0) {
                List<PolygonOptions> polylineOptionsList = single.getPolygonOptions();
                for (PolygonOptions po : polylineOptionsList) {
                    po.fillColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                            ? SATELLITE_OBJECT_FILL & TRANSPARENCY : NORMAL_OBJECT_FILL & TRANSPARENCY);
                    po.strokeColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                            ? SATELLITE_OBJECT_FILL : NORMAL_OBJECT_FILL);
                    po.strokeWidth(dpToPx(2));
                    objectsPolygons.add(map.addPolygon(po));
                }
            }
        }
    }

    /**
     * A non-null lookup draws only that community and returns; a null result draws every community
     * whose geometry string is non-empty.
     */
    private void addPolygons(long communityId) {
        geo_community community = CustomMObjects.getCommunity(communityId);
        if (community != null) {
            String s = community.getGeometry_encoded();
            if (s == null || s.length() == 0) {
                // A given community is drawn alone, so an empty geometry draws none. A null
                // community goes straight to the full list.
                return;
            }
            List<PolygonOptions> polylineOptionsList = community.getPolygonOptions();
            for (PolygonOptions po : polylineOptionsList) {
                po.fillColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                        ? SATELLITE_FILL & TRANSPARENCY : NORMAL_FILL & TRANSPARENCY);
                po.strokeColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                        ? SATELLITE_FILL : NORMAL_FILL);
                po.strokeWidth(dpToPx(2));
                polygons.add(map.addPolygon(po));
            }
            return;
        }


        List<geo_community> list = CustomMObjects.getAllCommunities();
        for (geo_community single : list) {
            String encoded = single.getGeometry_encoded();
            if (encoded != null && encoded.length() != 0) {
                List<PolygonOptions> polylineOptionsList = single.getPolygonOptions();
                for (PolygonOptions po : polylineOptionsList) {
                    po.fillColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                            ? SATELLITE_FILL & TRANSPARENCY : NORMAL_FILL & TRANSPARENCY);
                    po.strokeColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                            ? SATELLITE_FILL : NORMAL_FILL);
                    po.strokeWidth(dpToPx(2));
                    polygons.add(map.addPolygon(po));
                }
            }
        }
    }

    /**
     * Each trail takes its colour from its colour name and a 2 dp width. Its segments go into one
     * inner list. The local list shares the field's name, hence this.polylines below.
     */
    private void addTrails(List<trails> trails) {
        for (trails single : trails) {
            int color = MHelper.getColorFromColorName(single.getColor());
            List<PolylineOptions> polylineOptionsList = single.getPolylineOptionsList();
            List<Polyline> polylines = new ArrayList<>();
            for (PolylineOptions po : polylineOptionsList) {
                po.color(color);
                po.width(dpToPx(2));
                polylines.add(map.addPolyline(po));
            }
            this.polylines.add(polylines);
        }
    }

    /**
     * position is a marker index: -1 is ignored, and any other index outside markers throws from
     * List.get. The camera always animates; zoomIn also raises the zoom to at least 14.
     */
    public void select(int position, boolean zoomIn) {
        if (map != null && position != -1) {
            if (zoomIn)
                markMarkerAsSelected(selectedMarker, markers.get(position), true, MAP_ZOOM_IN_SELECTED);
            else
                markMarkerAsSelected(selectedMarker, markers.get(position), true);
        }
    }

    /**
     * Both markers must be in markers, since their indices pick the objects used for icons; an
     * absent marker gives index -1 and List.get throws. Reselecting the current marker returns
     * early, yet the camera overloads still recentre on it. The old marker gets its normal icon
     * back, the new one gets the selected icon and its info window.
     */
    private void markMarkerAsSelected(Marker oldMarker, Marker selectedMarker) {
        List<objects> list = iTrailSourceInterface.restaurants();
        if (oldMarker != null) {
            if (oldMarker.equals(selectedMarker)) {
                return;
            }
            int index = markers.indexOf(oldMarker);
            objects point = list.get(index);
            oldMarker.setIcon(getMarkerIcon(getContext(), point,false));
        }

        int index = markers.indexOf(selectedMarker);
        objects point = list.get(index);

        this.selectedMarker = selectedMarker;

        this.selectedMarker.setIcon(getMarkerIcon(getContext(), point, true));
        this.selectedMarker.showInfoWindow();
    }

    private void markMarkerAsSelected(Marker oldMarker, Marker selectedMarker, boolean animating) {
        markMarkerAsSelected(oldMarker, selectedMarker);

        CameraUpdate cu = CameraUpdateFactory.newLatLng(this.selectedMarker.getPosition());
        center(cu, animating);
    }

    private void markMarkerAsSelected(Marker oldMarker, Marker selectedMarker, boolean animating, float zoom) {
        markMarkerAsSelected(oldMarker, selectedMarker);

        CameraUpdate cu;
        // Only zooms in: at zoom 12 with a target of 14 the camera moves to 14, at 16 it stays at
        // 16 and only pans.
        if (map.getCameraPosition().zoom < zoom) {
            cu = CameraUpdateFactory.newLatLngZoom(this.selectedMarker.getPosition(), zoom);
        } else {
            cu = CameraUpdateFactory.newLatLng(this.selectedMarker.getPosition());
        }

        center(cu, animating);
    }

    /**
     * Same zoom rule, but centres on the given point instead of the marker.
     */
    private void markMarkerAsSelected(Marker oldMarker, Marker selectedMarker, boolean animating, float zoom, LatLng center) {
        markMarkerAsSelected(oldMarker, selectedMarker);

        CameraUpdate cu;
        if (map.getCameraPosition().zoom < zoom) {
            cu = CameraUpdateFactory.newLatLngZoom(center, zoom);
        } else {
            cu = CameraUpdateFactory.newLatLng(center);
        }

        center(cu, animating);
    }

    /**
     * Overridable hook for marker icons; MarkerHelper builds them.
     */
    protected BitmapDescriptor getMarkerIcon(Context context, objects point, boolean selected) {
        return MarkerHelper.Objects.getIcon(context, point, selected);
    }

    /**
     * Grows the drawable resource icon_too on the marker through the shared animator, then shows
     * its info window. Removing earlier listeners first stops the redraws of a previous marker and
     * drops its end callback.
     */
    private void animateMarker(final Marker marker, final int icon_too) {
        markerAnimator.removeAllListeners();
        markerAnimator.removeAllUpdateListeners();

        final Bitmap bitmapOld = BitmapFactory.decodeResource(getResources(), icon_too);
        // MARKER_SCALE is 1, so the frame bitmap has the decoded resource's size, and each frame
        // draws the scaled icon into it.
        final Bitmap bitmapNew = Bitmap.createBitmap((int) (bitmapOld.getWidth() * MARKER_SCALE), (int) (bitmapOld.getHeight() * MARKER_SCALE), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmapNew);
        final Rect originalBitmapRect = new Rect(0, 0, bitmapOld.getWidth(), bitmapOld.getHeight());
        final RectF newBounds = new RectF();

        markerAnimator.addListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                marker.showInfoWindow();
            }
        });
        markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                float newWidth = bitmapNew.getWidth() * scale;
                float newHeight = bitmapNew.getHeight() * scale;

                // Anchored bottom-centre: in a 40x60 frame at scale 0.5 the icon spans 20x30, with
                // left 10, right 30, top 30 and bottom 60, so it grows upward from the bottom
                // edge.
                float newLeft = (bitmapNew.getWidth() / 2f) - (newWidth / 2f);
                float newRight = (bitmapNew.getWidth() / 2f) + (newWidth / 2f);
                float newTop = (float) (bitmapNew.getHeight()) - newHeight;
                float newBottom = (float) (bitmapNew.getHeight());

                newBounds.set(newLeft, newTop, newRight, newBottom);
                // Clearing first keeps pixels of the previous frame from showing through the
                // transparent parts of the icon.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(bitmapOld, originalBitmapRect, newBounds, null);

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmapNew));
            }
        });
        markerAnimator.start();
    }

    /**
     * Gives every marker the no_info_window layout. Because getInfoWindow never returns null, the
     * map does not use getInfoContents. The context must be an Activity for the cast.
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

    /*--------------MarkerLoader-------------*/
    protected class MarkersLoader extends AsyncTask<objects, MarkerOptions, Boolean> {

        /*loading timing*/
        private static final long DEFAULT_LOADING = 1500L;
        private static final long DEFAULT_INTERVAL = 15L; //ms
        /**
         * Batch size when markers are not all published at once.
         */
        private static final int MARKERS_PER_REFRESH = 5;

        /*map zoom*/
        private static final int CLOSEST_ZOOM_DISTANCE = 2000;
        private static final int AREA_ZOOM_DISTANCE = 10000;
        /**
         * Decides how setMarkerSelected moves the camera once markers exist.
         */
        private static final int ACTION_MAP_ZOOM_SELECTED = 0;
        private static final int ACTION_MAP_ZOOM_CLOSEST = 1;
        private static final int ACTION_MAP_ZOOM_AREA = 2;
        private static final int ACTION_MAP_ZOOM_ALL = 3;

        /**
         * Set in onPreExecute, except count, which doInBackground writes.
         */
        private int mapActionZoom;
        private int objectIndex;
        private int selectedIndex;
        private long startTime;
        private int count;
        /**
         * Makes the selection happen only once per load.
         */
        private boolean markerSelected;

        /**
         * True builds every option and publishes them in one batch; false publishes batches of
         * five with pauses between them.
         */
        private boolean allAtOnce;

        public MarkersLoader(boolean allAtOnce) {
            this.allAtOnce = allAtOnce;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.nanoTime();
            // Clearing here leaves the list empty before the first batch, so indices again match
            // restaurants(). Dropping selectedMarker means no stale marker gets its icon reset.
            markers.clear();
            selectedMarker = null;
            mapActionZoom = getMapActionZoom();
            objectIndex = getSelectedIndex();
            // With no preselected object, the marker at index 0 is highlighted.
            selectedIndex = objectIndex == -1 ? 0 : objectIndex;
        }

        /**
         * Yields only SELECTED or ALL; SELECTED when the source names an object found in
         * restaurants().
         */
        private int getMapActionZoom() {
            int result = ACTION_MAP_ZOOM_ALL;

            int index = getSelectedIndex();
            if (index != -1) {
                result = ACTION_MAP_ZOOM_SELECTED;
            }

            return result;
        }

        /**
         * Index of the source's chosen object in restaurants(), or -1 when there is no source or
         * indexOf finds no match.
         */
        private int getSelectedIndex() {
            objects selected = null;

            if (iTrailSourceInterface == null) {
                return -1;
            } else {
                selected = MObjects.getObject(iTrailSourceInterface.idRestaurant());
                return iTrailSourceInterface.restaurants().indexOf(selected);
            }
        }

        @Override
        protected Boolean doInBackground(objects... params) {
            count = params.length;
            long interval = getInterval(count);
            List<MarkerOptions> buffer = new ArrayList<>();

            try {
                // All-at-once builds everything here. Otherwise a short first pause, then each
                // group of five options is published and followed by a pause of getInterval.
                if (allAtOnce) {
                    for (objects single : params) {
                        buffer.add(getMarkerOptions(single));
                    }
                } else {
                    sleep(75L);
                    for (objects single : params) {
                        buffer.add(getMarkerOptions(single));
                        if (buffer.size() >= MARKERS_PER_REFRESH) {
                            publishProgress(buffer.toArray(new MarkerOptions[buffer.size()]));
                            buffer.clear();
                            sleep(interval);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // Returning false makes onPostExecute rebuild all markers on the UI thread;
                // options still in the buffer are dropped.
                return false;
            }

            // Publishes the remainder, which in all-at-once mode is everything; an empty array
            // still calls onProgressUpdate, which then adds nothing.
            publishProgress(buffer.toArray(new MarkerOptions[buffer.size()]));
            return true;
        }


        protected MarkerOptions getMarkerOptions(objects single) {
            return MarkerHelper.Objects.getMarkerObjects(getContext(), single, false);
        }

        /**
         * Spreads batches over about 1.5 s but never pauses longer than 15 ms. 100 objects give 20
         * batches and 1500/20 = 75, capped to 15; 1000 give 200 batches and 1500/200 = 7 by
         * integer division; fewer than five give 15.
         */
        private long getInterval(int count) {
            count /= MARKERS_PER_REFRESH;
            return Math.min(DEFAULT_INTERVAL, count > 0 ? DEFAULT_LOADING / count : DEFAULT_INTERVAL);
        }

        /**
         * An interruption is printed and ignored, and loading carries on.
         */
        private void sleep(long interval) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(MarkerOptions... values) {
            // Runs on the UI thread and appends markers in published order, which keeps the index
            // alignment.
            for (MarkerOptions single : values) {
                markers.add(map.addMarker(single));
            }

            // Selects once the marker at selectedIndex exists. With selectedIndex 7 and batches of
            // five, the first batch gives size 5 and waits; the second gives 10 and selects. With
            // no objects nothing is selected.
            if (!markerSelected && markers.size() > selectedIndex) {
                setMarkerSelected();
                markerSelected = true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the list is rebuilt synchronously and selection runs here, since
            // onProgressUpdate may not have reached it.
            if (!result) {
                markers.clear();
                addMarkers(iTrailSourceInterface.restaurants());
                setMarkerSelected();
            }
            long endTime = System.nanoTime() - startTime;
            // Nanoseconds to milliseconds: 2,500,000,000 ns gives 2500 ms.
            long time = (long) (endTime / 1e6f);
            Log.d("onPostExecute", "Done in " + time + " ms, size: " + markers.size());
        }

        /**
         * SELECTED animates and zooms to at least 14. ALL highlights the first marker without
         * moving the camera, so the bounds from loadMapPoints stay. CLOSEST and AREA move without
         * animation, and AREA centres on ProximityManager.getCurentBestLocation().
         */
        private void setMarkerSelected() {
            switch (mapActionZoom) {
                case ACTION_MAP_ZOOM_SELECTED:
                    markMarkerAsSelected(selectedMarker, markers.get(selectedIndex), true, MAP_ZOOM_IN_SELECTED);
                    break;

                case ACTION_MAP_ZOOM_CLOSEST:
                    markMarkerAsSelected(selectedMarker, markers.get(0), false, MAP_ZOOM_IN_CLOSEST);
                    break;

                case ACTION_MAP_ZOOM_AREA:
                    markMarkerAsSelected(selectedMarker, markers.get(0), false, MAP_ZOOM_IN_AREA, ProximityManager.getCurentBestLocation());
                    break;

                case ACTION_MAP_ZOOM_ALL:
                default:
                    markMarkerAsSelected(selectedMarker, markers.get(0));
                    break;
            }
        }
    }
}
