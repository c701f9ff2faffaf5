/*
 * Shows one stored object on a Google map as a marker plus its outline polygons, and lets the
 * toolbar switch between normal and satellite map types. The object's ID arrives through the
 * arguments bundle built by newInstance and is read in onCreate; drawing waits for onMapReady,
 * which calls setupMap. The polygons that are added are kept in objectsPolygons so that toggle can
 * recolor them when the map type changes.
 */
package pl.wm.coreguide.modules.newmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.database.objects;
import pl.wm.mobilneapi.data.MObjects;

public class MapFragment extends BaseMapFragment {
	public static final String TITLE = "MapFragment.TITLE";
	public static final String SUBTITLE = "MapFragment.SUBTITLE";
	public static final String OBJECT_ID = "MapFragment.PLACE_ID";
	public static final String TAG = "MapFragment";

	public static final int NORMAL_OBJECT_FILL = 0xFFBF7F7F;
	public static final int SATELLITE_OBJECT_FILL = 0xFFBF7F7F;
	/**
	 * Masking a fill with this keeps its RGB and replaces the alpha: 0x5FFFFFFF & 0xFFBF7F7F gives
	 * 0x5FBF7F7F, a partly transparent fill, while strokes use the opaque value.
	 */
	public static final int TRANSPARENCY = 0x5FFFFFFF;

	/**
	 * Item ID added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	public static final int MENU_ITEM_TOGGLE_MAP_TYPE = 0x1ef;

	private String title, subtitle;
	private long objectId;
	private List<Polygon> objectsPolygons = new ArrayList<Polygon>();

	protected objects object;

	public static MapFragment newInstance(String title, String subtitle, long objectId) {

		MapFragment result = new MapFragment();

		Bundle bundle = new Bundle(3);
		bundle.putString(TITLE, title);
		bundle.putString(SUBTITLE, subtitle);
		bundle.putLong(OBJECT_ID, objectId);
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
			// Without arguments, objectId stays 0; with arguments but no ID, it becomes
			// Long.MIN_VALUE. setupMap draws nothing while object is null.
			objectId = getArguments().getLong(OBJECT_ID, Long.MIN_VALUE);
		}

		object = MObjects.getObject(objectId);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_map, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clearing first leaves the toggle as the only item this method adds; its starting
		// satellite icon assumes the map opens as normal.
		menu.clear();

		SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_TOGGLE_MAP_TYPE, R.string.toolbar_action_map_type, SOFont.Icon.sod_map_sattelite);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == MENU_ITEM_TOGGLE_MAP_TYPE) {
			toggle(item);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Does nothing until the map exists. The new icon shows the type the next tap will switch to,
	 * not the current one.
	 */
	private void toggle(MenuItem item) {

		if (map != null) {
			SOFont.Icon icon;
			if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
				icon = SOFont.Icon.sod_map;
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

				for (Polygon single : objectsPolygons) {
					single.setFillColor(TRANSPARENCY & SATELLITE_OBJECT_FILL);
					single.setStrokeColor(SATELLITE_OBJECT_FILL);
				}
			} else {
				icon = SOFont.Icon.sod_map_sattelite;
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				for (Polygon single : objectsPolygons) {
					single.setFillColor(TRANSPARENCY & NORMAL_OBJECT_FILL);
					single.setStrokeColor(NORMAL_OBJECT_FILL);
				}
			}

			int color = getResources().getColor(R.color.toolbar_text_default);
			Drawable image = new IconicsDrawable(getContext(), icon).color(color).sizeDp(24);
			item.setIcon(image);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// map is read right after the base call, so it must be assigned by then.
		super.onMapReady(googleMap);
		map.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));

		setupMap();
	}

	public void setupMap() {
		if (map != null && object != null) {
			// Clearing both the map and the list before redrawing stops repeated calls from
			// duplicating shapes or keeping handles to removed polygons.
			map.clear();
			objectsPolygons.clear();

			addMarker();
			addPolygons();
		}
	}

	protected void addMarker() {
		boolean zoomIn = true;
		map.addMarker(MarkerHelper.Objects.getMarkerObjects(getContext(), object, true));

		// zoomIn is always true, so from zoom 5 the camera jumps to zoom 11 on the object, while
		// from zoom 14 it only recenters and keeps 14.
		CameraUpdate update = zoomIn && map.getCameraPosition().zoom < 11 ? CameraUpdateFactory.newLatLngZoom(object.getPosition(), 11) : CameraUpdateFactory.newLatLng(object.getPosition());

		map.moveCamera(update);
	}

	private void addPolygons() {
		final String encoded = object.getPolygons_encoded();

		// Polygons are added only when the object has a non-empty encoded polygon string.
		if (encoded != null && encoded.length() != 0) {
			List<PolygonOptions> polylineOptionsList = object.getPolygonOptions();

			for (PolygonOptions po : polylineOptionsList) {
				// Colors follow the current map type, so polygons redrawn after a toggle match the
				// ones toggle recolored.
				po.fillColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? TRANSPARENCY & SATELLITE_OBJECT_FILL : TRANSPARENCY & NORMAL_OBJECT_FILL);
				po.strokeColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? SATELLITE_OBJECT_FILL : NORMAL_OBJECT_FILL);
				po.strokeWidth(dpToPx(2));

				// Storing the returned Polygon is what lets toggle recolor it later.
				objectsPolygons.add(map.addPolygon(po));
			}
		}
	}

	public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private Context context = null;

		public MapWindowAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning a view here replaces the whole info window, so getInfoContents is never
			// consulted. The cast needs an Activity, which onMapReady supplies.
			return ((Activity) context).getLayoutInflater().inflate(R.layout.no_info_window, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

}
