/*
 * Shows a map of trails above a swipeable pager of trail cards inside a DragTopLayout panel, and
 * relays selections between the two. The valid trails are loaded once in onCreate, and that same
 * list reaches both children through trailList() and idTrail(). The children are attached as
 * target fragments only after the first layout pass and a short delay, so they can call back
 * through the interfaces this class implements. A trail click moves the pager through
 * onMarkerPointClicked, and a page change moves the map highlight through onSlidePointSelected.
 * Between onStart and onStop it is registered with DrawerManager, so toolbar menu presses can open
 * the top panel.
 */
package pl.wm.coreguide.modules.trails;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.OnToolbarMenuListener;
import pl.wm.coreguide.view.NSFloatingButton;
import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;
import pl.wm.mobilneapi.data.MObjects;

public class TrailMapCheckedFragment extends TrailCheckedFragment
        implements IInteractionInterfaceMP, ISOMapInterface.ISourceInterfaceMP, OnToolbarMenuListener {

    /* Intent string */
    public final static String TITLE = "TrailMapCheckedFragment.TITLE";
    public final static String SUBTITLE = "TrailMapCheckedFragment.SUBTITLE";
    /**
     * Key under which newInstance stores the id of the trail to preselect; onCreate reads it back
     * with a default of -1.
     */
    public final static String RESTAURANT = "TrailMapCheckedFragment.RESTAURANT";

    /* Final static */
    public static final String TAG = TrailMapCheckedFragment.class.getSimpleName();
    /**
     * Item id of the toolbar list action, handled in onOptionsItemSelected here, while the
     * map-type item is handled by TrailMapFragment.
     */
    private static final int MENU_ITEM_RESTAURANTS = 400;

    /* Data field */
    private long idTrail = -1;
    private String title, subtitle;
    /**
     * Position in listMObjects of the preselected trail, later the last page chosen in the pager;
     * 0 when the id resolves to no trail, and -1 when the trail exists but is not among the valid
     * trails.
     */
    private int currentSelectedPointPosition = -1;
    /**
     * Passed by reference to both child fragments through trailList(), so its order defines the
     * positions the map and the pager share.
     */
    private List<pl.wm.database.trails> listMObjects = new ArrayList<>();
    private View mapContent;
    private DragTopLayout dragLayout;
    private NSFloatingButton floatingActionButton;
    /**
     * Kept so onDestroyView can cancel a child attach that is still pending.
     */
    private Handler attachHandler;

    /**
     * Builds the fragment with -1 as the trail id, so no trail is preselected.
     */
    public static TrailMapCheckedFragment newInstance(String title, String subtitle) {
        return newInstance(title, subtitle, -1);
    }

    public static TrailMapCheckedFragment newInstance(String title, String subtitle, long id) {
        TrailMapCheckedFragment f = new TrailMapCheckedFragment();
        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(RESTAURANT, id);
        f.setArguments(args);
        return f;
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

        // Filled once per instance, before any child can ask for trailList().
        listMObjects.addAll(MObjects.getAllValidTrails(false));

        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            idTrail = getArguments().getLong(RESTAURANT, -1);

            pl.wm.database.trails point = CustomMObjects.getTrail(idTrail);

            // An id that resolves to no trail selects position 0; otherwise the trail's index is
            // used, which is -1 if getAllValidTrails did not include it.
            currentSelectedPointPosition = point == null ? 0 : listMObjects.indexOf(point);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SOAnalyticsHelper.sendScreenName(getActivity(), "Map trails");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_trail_map, container, false);
        bind(v);
        initSubviews(v);
        floatingActionButton.changeState(false);

        return v;
    }

    private void bind(View v) {
        dragLayout = (DragTopLayout) v.findViewById(R.id.dragLayout);
        mapContent = v.findViewById(R.id.trail_map_content);
        floatingActionButton = (NSFloatingButton) v.findViewById(R.id.floatingButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteClicked();
            }
        });
    }

    private void initSubviews(final View v) {
        dragLayout.setTouchMode(true);
        setDragListener(dragLayout);

        // The map height is derived from the measured content height, so the resize and the child
        // attach wait for the first global layout.
        final ViewTreeObserver observer = v.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize and attach run once, not on every later layout pass.
                SOHelper.removeOnGlobalLayoutListener(v, this);

                setMapViewParams();
                attachSubviews();
            }
        });
    }

    private void setMapViewParams() {
        // With an empty trail list the map keeps its full height; otherwise it gives up the bottom
        // view height, so 1200 px of content with a 300 px dimension leaves a 900 px map.
        int bottomViewHeight = (int) getResources().getDimension(R.dimen.f_map_bottom_view_height);
        bottomViewHeight = trailList().size() > 0 ? bottomViewHeight : 0;

        FrameLayout.LayoutParams paramsMap = (FrameLayout.LayoutParams) mapContent.getLayoutParams();
        paramsMap.height = mapContent.getHeight() - bottomViewHeight;
        mapContent.setLayoutParams(paramsMap);
    }

    private void setDragListener(final DragTopLayout dragLayout) {
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onSliding(float ratio) {
                // Keeps the floating button in step with the panel, using the ratio DragTopLayout
                // reports while sliding.
                floatingActionButton.update(ratio);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
                displayToolbarMode();
                // Broadcasts each new panel state on the default EventBus for any subscriber
                // tracking it.
                EventBus.getDefault().post(panelState);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The map-type item is added under TrailMapFragment's id, and its selection is handled in
        // that fragment's onOptionsItemSelected.
        SOToolbarMenuHelper.addMenu(menu, getActivity(),
                TrailMapFragment.MENU_ITEM_MAP_CHANGE, R.string.toolbar_action_map_type, SOFont.Icon.sod_map);

        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_RESTAURANTS, R.string.toolbar_action_list, SOFont.Icon.sod_map_list);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        // Only the list action is consumed here; every other item is left to the superclass.
        if (item.getItemId() == MENU_ITEM_RESTAURANTS) {
            toggle();
            status = true;
        } else {
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }

    @Override
    protected int restaurantsContainer() {
        return R.id.restaurantContent_2;
    }

    @Override
    protected boolean shouldAllRestaurants() {
        return true;
    }

    private void attachSubviews() {
        /* Shorter delay when a trail was passed in */
        float delayMillis = idTrail == -1 ? 450 : 250;

        // The handler is stored before posting so onDestroyView can remove the runnable if the
        // view goes away first.
        final Handler handler = new Handler();
        attachHandler = handler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                FragmentManager fm = getFragmentManager();
                // getFragmentManager() returns null once the fragment is detached, and then
                // nothing is attached.
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();

                    TrailMapFragment mMapFragment = TrailMapFragment.newInstance();
                    // Each child reads this target in its own onCreate through attachFragment to
                    // reach trailList(), idTrail() and the interaction callbacks.
                    mMapFragment.setTargetFragment(TrailMapCheckedFragment.this, 0);
                    ft.replace(R.id.trail_map_content, mMapFragment, TrailMapFragment.TAG);

                    TrailMapPagerFragment mPagerFragment = TrailMapPagerFragment.newInstance();
                    mPagerFragment.setTargetFragment(TrailMapCheckedFragment.this, 0);
                    ft.replace(R.id.trail_points_content, mPagerFragment, TrailMapPagerFragment.TAG);

                    // The runnable fires after a delay, when the state may already be saved; a
                    // plain commit would then throw, so state loss is allowed instead.
                    ft.commitAllowingStateLoss();
                }
            }
        }, (long) delayMillis);
    }

    @Override
    public void onDestroyView() {
        if (attachHandler != null) {
            // Cancels the delayed attach so it cannot add children after the view is destroyed.
            attachHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onMarkerPointClicked(int selectedPosition) {
        FragmentManager fm = getFragmentManager();
        // Does nothing until the delayed attach has added the pager child.
        Fragment f = fm.findFragmentById(R.id.trail_points_content);
        if (f != null) {
            final TrailMapPagerFragment pFragment = (TrailMapPagerFragment) f;
            pFragment.select(selectedPosition);
        }
    }

    @Override
    public void onSlidePointSelected(int selectedPosition, boolean userTouch) {
        FragmentManager fm = getFragmentManager();
        Fragment f = fm.findFragmentById(R.id.trail_map_content);
        if (f != null) {
            final TrailMapFragment mFragment = (TrailMapFragment) f;
            mFragment.select(selectedPosition);

            // The position is recorded only when the map child exists.
            currentSelectedPointPosition = selectedPosition;

            floatingActionButton.changeState(false);
        }
    }

    @Override
    public void onTouchModeChange(boolean swipeRotateEnabled) {
        dragLayout.setTouchMode(swipeRotateEnabled);
    }

    @Override
    public DragTopLayout.PanelState panelState() {
        return dragLayout.getState();
    }

    @Override
    public void onClickView() {
        if (dragLayout != null) {
            // Toggles the panel: a collapsed panel opens, any other state closes it.
            if (dragLayout.getState() == DragTopLayout.PanelState.COLLAPSED) {
                dragLayout.openTopView(true);
            } else {
                dragLayout.closeTopView(true);
            }
        }
    }

    @Override
    public void onTrailClicked(pl.wm.database.trails restaurant) {
        super.onTrailClicked(restaurant);

        // A trail missing from the valid list gives -1 and moves nothing.
        int position = listMObjects.indexOf(restaurant);
        if (position != -1) {
            onMarkerPointClicked(position);
        }
    }

    @Override
    public List<pl.wm.database.trails> trailList() {
        return listMObjects;
    }

    @Override
    public long idTrail() {
        return idTrail;
    }

    public void favouriteClicked() {
        floatingActionButton.isChecked();
        floatingActionButton.tap();
    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();
        // Registered again when the screen comes back as well as in onStart; onStop is the only
        // place it is removed.
        DrawerManager.getInstance().registerToolbarMenuListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DrawerManager.getInstance().registerToolbarMenuListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DrawerManager.getInstance().unregisterToolbarMenuListener(this);
    }

    @Override
    public boolean onMenuClicked(DrawerManager.ToolbarMode toolbarMode) {
        boolean status = false;
        // Opens the top panel only when the inherited isShown flag is false and the panel is not
        // already expanded; true is returned only in that case, marking the press as consumed.
        if (!isShown) {
            if (dragLayout.getState() != DragTopLayout.PanelState.EXPANDED) {
                dragLayout.openTopView(true);
                status = true;
            }
        }
        return status;
    }

    @Override
    public boolean onBackPressed() {
        boolean status = true;
        // The superclass gets the first chance; if it declines, a panel that is not expanded is
        // expanded and the press consumed, and only an already expanded panel returns false so
        // back passes on.
        if (!super.onBackPressed()) {
            if (dragLayout.getState() != DragTopLayout.PanelState.EXPANDED) {
                dragLayout.openTopView(true);
            } else {
                status = false;
            }
        }

        return status;
    }

}
