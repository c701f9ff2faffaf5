/*
 * Shows one trail as a map area above a draggable panel of its points, and links the two child
 * fragments that fill them. onCreate reads the trail and point ids from the arguments and loads
 * the trail's point list. After the first layout pass, the map area is shrunk to make room for the
 * bottom panel. A delayed transaction then puts a TrailPointMapFragment in the map container and,
 * if the trail has points, a TrailPointMapPagerFragment in the points container, with this
 * fragment as the target of both. The children call back through the interfaces implemented here:
 * a marker tap selects a pager page, a page selection moves the map highlight, and both read
 * trailList, idTrail and idTrailPoint from this class.
 */
package pl.wm.coreguide.modules.trails.points;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.coreguide.view.NSFloatingButton;
import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;
import pl.wm.database.trails_points;

public class TrailPointMapCheckedFragment extends TrailPointCheckedFragment implements IInteractionInterfaceMP, ISOMapInterface.ISourceInterfaceMP {
    public static final String TAG = "TrailPointMapCheckedFragment";

    public static final String TITLE = "TrailPointMapCheckedFragment.TITLE";
    public static final String SUBTITLE = "TrailPointMapCheckedFragment.SUBTITLE";
    public static final String TRAIL = "TrailPointMapCheckedFragment.TRAIL";
    public static final String TRAIL_POINT = "TrailPointMapCheckedFragment.TRAIL_POINT";
    public static final String INTENT = "TrailPointMapCheckedFragment.INTENT";

    private String title;
    private String subtitle;
    private boolean intent;
    private DragTopLayout dragLayout;
    private View mapContent;
    private NSFloatingButton floatingActionButton;
    /**
     * Long.MIN_VALUE means no trail id was given; onCreate uses the same value when the TRAIL
     * argument is absent.
     */
    private long idTrail = Long.MIN_VALUE;
    private long idTrailPoint = Long.MIN_VALUE;
    /**
     * Index into trailList of the selected point; it stays -1 only until onCreate runs with
     * arguments.
     */
    private int currentSelectedPointPosition = -1;
    /**
     * Kept so onDestroyView can cancel the delayed child attach that is still pending.
     */
    private Handler attachHandler;

    /**
     * Replaced in onCreate by the trail's own point list, which the children read through
     * trailPointsList().
     */
    private List<trails_points> trailList = new ArrayList<>();

    /**
     * Delegates with Long.MIN_VALUE, so the trail id matches the default onCreate would read
     * anyway.
     */
    public static TrailPointMapCheckedFragment newInstance(String title, String subtitle) {
        return newInstance(title, subtitle, Long.MIN_VALUE);
    }

    public static TrailPointMapCheckedFragment newInstance(String title, String subtitle, long idRestaurant) {
        TrailPointMapCheckedFragment restaurantsMapFragment = new TrailPointMapCheckedFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(TRAIL, idRestaurant);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    public static TrailPointMapCheckedFragment newInstance(String title, String subtitle, long idRestaurant, boolean intent) {
        TrailPointMapCheckedFragment restaurantsMapFragment = new TrailPointMapCheckedFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(TRAIL, idRestaurant);
        bundle.putBoolean(INTENT, intent);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    /**
     * Only this factory stores TRAIL_POINT; with the other factories onCreate reads Long.MIN_VALUE
     * for it and falls back to selecting position 0.
     */
    public static TrailPointMapCheckedFragment newInstance(String title, String subtitle, long trailId, long trailPointId, boolean intent) {
        TrailPointMapCheckedFragment restaurantsMapFragment = new TrailPointMapCheckedFragment();
        Bundle bundle = new Bundle(5);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(TRAIL, trailId);
        bundle.putLong(TRAIL_POINT, trailPointId);
        bundle.putBoolean(INTENT, intent);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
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
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            idTrail = getArguments().getLong(TRAIL, Long.MIN_VALUE);
            idTrailPoint = getArguments().getLong(TRAIL_POINT, Long.MIN_VALUE);
            intent = getArguments().getBoolean(INTENT, false);
            // The point list comes from the trail found by idTrail and is shared as is, not copied
            // here.
            trailList = CustomMObjects.getTrail(idTrail).getTrails_pointsList();
            trails_points point = CustomMObjects.getTrailPoint(idTrailPoint);
            // If the point id resolves, the position is its index in trailList (a point third in
            // the list gives 2), or -1 if it is not in this trail; if it does not resolve, the
            // position is 0.
            currentSelectedPointPosition = (point != null ? trailList.indexOf(point) : 0);
        }
        SOAnalyticsHelper.sendEvent(getActivity(), "trail_open");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View superview = inflater.inflate(R.layout.fragment_trail_point_map, container, false);
        // bind must run first because initSubviews and the next line use the views it looks up.
        bind(superview);
        initSubviews(superview);
        floatingActionButton.changeState(false);
        return superview;
    }

    @Override
    public void onDestroyView() {
        // Cancels the delayed child transaction and any other message on this handler, so it
        // cannot fire after the view is gone.
        if (attachHandler != null) {
            attachHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the map-type item; its id is the constant that
        // TrailPointMapFragment handles in onOptionsItemSelected.
        menu.clear();
        SOToolbarMenuHelper.addMenu(menu, getActivity(), TrailPointMapFragment.MENU_ITEM_MAP_CHANGE, R.string.toolbar_action_map_type, SOFont.Icon.sod_map_sattelite);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void bind(View view) {
        dragLayout = (DragTopLayout) view.findViewById(R.id.dragLayout);
        mapContent = view.findViewById(R.id.trail_point_map_content);
        floatingActionButton = (NSFloatingButton) view.findViewById(R.id.floatingButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteClicked();
            }
        });
    }

    private void initSubviews(final View superView) {
        dragLayout.setTouchMode(true);
        setDragListener(dragLayout);
        // Waits for the first layout because setMapViewParams needs the measured height of
        // mapContent; the listener removes itself, so the resize and the attach each run once.
        ViewTreeObserver vtObserver = superView.getViewTreeObserver();
        vtObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SOHelper.removeOnGlobalLayoutListener(superView, this);
                setMapViewParams();
                attachSubviews();
            }
        });
    }

    private void setMapViewParams() {
        final int height = (int) getResources().getDimension(R.dimen.f_map_single_trail_bottom_view_height);
        // The bottom panel gets room only when there are points. For example, with a 1000 px map
        // area and a dimension of 120 px, the map becomes 880 px tall; with no points it keeps
        // 1000.
        final int offset = (trailPointsList().size() > 0 ? height : 0);
        FrameLayout.LayoutParams paramsMap = (FrameLayout.LayoutParams) mapContent.getLayoutParams();
        paramsMap.height = mapContent.getHeight() - offset;
        mapContent.setLayoutParams(paramsMap);
    }

    private void setDragListener(DragTopLayout dragLayout) {
        // The slide ratio drives the floating button, and every panel state change is posted on
        // the default EventBus for any subscriber.
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onSliding(float ratio) {
                floatingActionButton.update(ratio);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
                EventBus.getDefault().post(panelState);
            }
        });
    }

    @Override
    protected int restaurantsContainer() {
        // Container id returned to the TrailPointCheckedFragment base class.
        return R.id.restaurantContent_2;
    }

    @Override
    protected boolean shouldAllRestaurants() {
        return true;
    }

    private void attachSubviews() {
        // A new handler per call; only the latest is stored for cancellation.
        final Handler handler = new Handler();
        attachHandler = handler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                FragmentManager fragmentManager = getFragmentManager();
                // The fragment manager is null once this fragment is detached, and then no
                // transaction is made.
                if (fragmentManager != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    TrailPointMapFragment trailMapFragment = TrailPointMapFragment.newInstance(idTrail);
                    // The child finds this host through getTargetFragment in its own onCreate, so
                    // the target must be set before the commit.
                    trailMapFragment.setTargetFragment(TrailPointMapCheckedFragment.this, 0);
                    ft.replace(R.id.trail_point_map_content, trailMapFragment, "TrailPointMapFragment");
                    // The pager is attached only when there are points, which is why the callbacks
                    // below check for a missing fragment.
                    if (trailList.size() > 0) {
                        TrailPointMapPagerFragment trailPointsFragment = TrailPointMapPagerFragment.newInstance();
                        trailPointsFragment.setTargetFragment(TrailPointMapCheckedFragment.this, 0);
                        ft.replace(R.id.trail_point_points_content, trailPointsFragment, "TrailPointMapPagerFragment");
                    }
                    // Allows state loss because the runnable can fire after the activity has saved
                    // its state.
                    ft.commitAllowingStateLoss();
                }
            }
        }, idTrail == -1 ? 450 : 250);
    }

    @Override
    public void onMarkerPointClicked(int position) {
        // Sends a marker index from the map to the pager; nothing happens when no pager is
        // attached.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.trail_point_points_content);
        if (fragment != null) {
            TrailPointMapPagerFragment pagerFragment = (TrailPointMapPagerFragment) fragment;
            pagerFragment.select(position);
        }
    }

    @Override
    public void onSlidePointSelected(int position, boolean zoomIn) {
        // Sends a pager selection to the map. The stored position and the button reset change only
        // if the map fragment is present.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.trail_point_map_content);
        if (fragment != null) {
            TrailPointMapFragment trailMapFragment = (TrailPointMapFragment) fragment;
            trailMapFragment.select(position);
            currentSelectedPointPosition = position;
            floatingActionButton.changeState(false);
        }
    }

    @Override
    public void onTouchModeChange(boolean touchMode) {
        dragLayout.setTouchMode(touchMode);
    }

    @Override
    public DragTopLayout.PanelState panelState() {
        return dragLayout.getState();
    }

    /**
     * Toggles the top panel: a collapsed panel opens, and any other state closes it, both
     * animated.
     */
    @Override
    public void onClickView() {
        if (dragLayout != null) {
            if (dragLayout.getState() == DragTopLayout.PanelState.COLLAPSED) {
                dragLayout.openTopView(true);
            } else {
                dragLayout.closeTopView(true);
            }
        }
    }

    @Override
    public void onTrailPointClicked(trails_points restaurant) {
        super.onTrailPointClicked(restaurant);
        // Maps a point picked in the base class's list to its index in trailList and handles it
        // like a marker tap; points not in the list are ignored.
        int position = trailList.indexOf(restaurant);
        if (position != -1) {
            onMarkerPointClicked(position);
        }
    }

    @Override
    public List<trails_points> trailPointsList() {
        return trailList;
    }

    @Override
    public long idTrail() {
        return idTrail;
    }

    @Override
    public long idTrailPoint() {
        return idTrailPoint;
    }

    /**
     * Forwards a click on the floating button to its own tap handling.
     */
    public void favouriteClicked() {
        floatingActionButton.isChecked();
        floatingActionButton.tap();
    }
}
