/*
 * Loads a list of database objects, and for the priority variant also trails, chosen by the
 * fragment arguments. It shows them on a map fragment and a swipeable pager fragment, which are
 * placed into two containers after the first layout pass. onCreate picks the data source and hands
 * the list to the inherited list handling. onCreateView binds the views and waits for layout to
 * shrink the map area, then posts a delayed transaction that adds both child fragments with this
 * fragment as their target. Marker clicks drive the pager, and pager selections drive the map. A
 * MapObjectsEvent from EventBus refills the shared list and refreshes both children. The toolbar
 * title and menu depend on whether the list is shown and on the drag panel state.
 */
package pl.wm.coreguide.modules.map;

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
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.OnToolbarMenuListener;
import pl.wm.coreguide.libraries.eventbus.MapObjectsEvent;
import pl.wm.coreguide.modules.map.list.SORestaurantsCheckedFragment;
import pl.wm.coreguide.modules.map.settings.MapSettings;
import pl.wm.coreguide.modules.map.settings.WMMapSettingsFragment;
import pl.wm.coreguide.view.NSFloatingButton;
import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;
import pl.wm.database.objects;
import pl.wm.database.trails;
import pl.wm.mobilneapi.data.MObjects;

public class WMObjectsMapFragment extends SORestaurantsCheckedFragment implements
        IInteractionInterfaceMP, ISOMapInterface.ISourceInterfaceMP, OnToolbarMenuListener {

    /**
     * Argument keys; each factory writes only the keys it needs, and onCreate reads them with
     * defaults for any that are absent.
     */
    public final static String CATEGORY = "WMObjectsMapFragment.CATEGORY";
    public final static String COMMUNITY = "WMObjectsMapFragment.COMMUNITY";
    public final static String RESTAURANT = "WMObjectsMapFragment.RESTAURANT";
    public final static String TITLE = "WMObjectsMapFragment.TITLE";
    public final static String SUBTITLE = "WMObjectsMapFragment.SUBTITLE";
    public final static String INTENT = "WMObjectsMapFragment.INTENT";
    public final static String PRIORITY = "WMObjectsMapFragment.PRIORITY";
    @SuppressWarnings("unused")
    public final static String TAG = "WMObjectsMapFragment";

    /**
     * Toolbar item ids handled in onOptionsItemSelected; they sit beside
     * SOMapFragment.MENU_ITEM_MAP_CHANGE in the same menu.
     */
    private static final int MENU_ITEM_LIST = 400;
    private static final int MENU_ITEM_SETTINGS = 401;
    private static final int MENU_ITEM_LIST_DISTANCE = 402;
    private static final int MENU_ITEM_LIST_EXPAND = 403;
    private static final int MENU_ITEM_LIST_COLLAPSE = 404;

    /**
     * Passes -1 as the object id, the same value the idRestaurant field defaults to, so nothing is
     * preselected and attachSubviews uses its longer 450 ms delay.
     */
    public static WMObjectsMapFragment newInstance(String title, String subtitle) {
        return newInstance(title, subtitle, -1);
    }

    /**
     * onCreate loads the objects of each given category's subcategories, appended in the array's
     * order.
     */
    public static WMObjectsMapFragment newCategoryInstance(String title, String subtitle, long[] categoryId) {
        WMObjectsMapFragment restaurantsMapFragment = new WMObjectsMapFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLongArray(CATEGORY, categoryId);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    /**
     * onCreate treats 0 and Long.MIN_VALUE as no community, so only other ids select community
     * objects.
     */
    public static WMObjectsMapFragment newCommunityInstance(String title, String subtitle, long communityId) {
        WMObjectsMapFragment restaurantsMapFragment = new WMObjectsMapFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(COMMUNITY, communityId);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    public static WMObjectsMapFragment newInstance(String title, String subtitle, long idRestaurant) {
        WMObjectsMapFragment restaurantsMapFragment = new WMObjectsMapFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(RESTAURANT, idRestaurant);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    /**
     * Same as the three-argument variant, but the bundle also carries the INTENT flag, which
     * onCreate copies into the intent field.
     */
    public static WMObjectsMapFragment newInstance(String title, String subtitle, long idRestaurant, boolean intent) {
        WMObjectsMapFragment restaurantsMapFragment = new WMObjectsMapFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(RESTAURANT, idRestaurant);
        bundle.putBoolean(INTENT, intent);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    /**
     * With PRIORITY set, onCreate loads priority objects and valid priority trails in preference
     * to any category or community source.
     */
    public static WMObjectsMapFragment newPriorityInstance(String title, String subtitle) {
        WMObjectsMapFragment restaurantsMapFragment = new WMObjectsMapFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putBoolean(PRIORITY, true);
        restaurantsMapFragment.setArguments(bundle);
        return restaurantsMapFragment;
    }

    /**
     * Id of the object to preselect; -1 means none, and onEvent resets it to -1 whenever new
     * objects arrive.
     */
    private long idRestaurant = -1;
    /**
     * Long.MIN_VALUE marks "no community given" and matches the default used when reading
     * COMMUNITY.
     */
    private long communityId = Long.MIN_VALUE;
    private long[] categoryIds;
    private String title, subtitle;
    private boolean intent;
    private boolean priority;
    /**
     * Index into restaurants of the selected point; it is set in onCreate and updated by
     * onSlidePointSelected.
     */
    private int currentSelectedPointPosition = -1;
    private String defaultTitle;

    private NSFloatingButton floatingActionButton;
    private DragTopLayout dragLayout;
    private View mapContent;

    /**
     * The same list instances are returned by restaurants() and trails() and are cleared and
     * refilled in place, so the child fragments read the current contents through those calls.
     */
    private List<objects> restaurants = new ArrayList<>();
    private List<pl.wm.database.trails> trailsList = new ArrayList<>();
    private MapSettings mapSettings;

    @Override
    public String getTitle() {
        // Returns one of three titles: the list title while the list is shown, the given title
        // when the panel is expanded and the settings are unchanged (otherwise the generic map
        // title), and the object title otherwise.
        if (isShown) {
            return getString(R.string.toolbar_list);
        } else if (dragLayout.getState() == DragTopLayout.PanelState.EXPANDED) {
            return !mapSettings.isChanged() ? title : defaultTitle;
        } else {
            return getString(R.string.toolbar_object);
        }
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive MapObjectsEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            categoryIds = getArguments().getLongArray(CATEGORY);
            communityId = getArguments().getLong(COMMUNITY, Long.MIN_VALUE);
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            intent = getArguments().getBoolean(INTENT, false);
            priority = getArguments().getBoolean(PRIORITY, false);
        }
        defaultTitle = getString(R.string.toolbar_map);
        // The initial settings hold only the category ids and the community id; they drive the
        // priority check here and in the menu, and are handed to the settings screen.
        mapSettings = new MapSettings("", Integer.MIN_VALUE, categoryIds, new ArrayList<>(), communityId, false);
        // The branch order sets precedence: priority, then categories, then community, then all
        // objects. For example, CATEGORY {3, 7} without PRIORITY appends the objects of category
        // 3's subcategories and then those of category 7's.
        if (priority && !mapSettings.isChanged()) {
            restaurants.addAll(MObjects.getAllPriorityObjects());
            trailsList.addAll(MObjects.getAllValidPriorityTrails(false));
        } else if (categoryIds != null && categoryIds.length > 0) {
            for (long id : categoryIds) {
                restaurants.addAll(MObjects.getAllObjectsFromSubcategories(id, true));
            }
        } else if (communityId != 0 && communityId != Long.MIN_VALUE) {
            restaurants.addAll(MObjects.getCommunityObjects(communityId));
        } else {
            restaurants.addAll(MObjects.getAllObjects());
        }
        onCategoryChanged(restaurants);
        // If no object is found for the RESTAURANT id, the position falls back to 0. A found
        // object that is not in the loaded list gives -1 from indexOf.
        if (getArguments() != null) {
            idRestaurant = getArguments().getLong(RESTAURANT, -1);
            objects selectedObject = MObjects.getObject(idRestaurant);
            currentSelectedPointPosition = selectedObject != null ? restaurants.indexOf(selectedObject) : 0;
        }
        SOAnalyticsHelper.sendEvent(getActivity(), "map_objects_open");
    }

    @Override
    public void onResume() {
        super.onResume();
        SOAnalyticsHelper.sendScreenName(getActivity(), "Map attractions");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superview = inflater.inflate(R.layout.fragment_objects_map, container, false);
        bind(superview);
        initSubviews(superview);
        // The floating button starts in the same state that onSlidePointSelected resets it to.
        floatingActionButton.changeState(false);
        return superview;
    }

    private void bind(View view) {
        dragLayout = (DragTopLayout) view.findViewById(R.id.dragLayout);
        mapContent = view.findViewById(R.id.objects_map_content);
        floatingActionButton = (NSFloatingButton) view.findViewById(R.id.floatingButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouriteClicked();
            }
        });
    }

    /**
     * The listener removes itself first, so the resize and the child attachment run only once. It
     * waits for layout because setMapViewParams needs the measured height of the map container.
     */
    private void initSubviews(final View superView) {
        dragLayout.setTouchMode(true);
        setDragListener(dragLayout);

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
        final int height = (int) getResources().getDimension(R.dimen.f_map_bottom_view_height);
        // The map is shortened only when there are objects to show in the pager below it. For
        // example, a 1000 px container with a 120 px bottom view becomes 880 px, while an empty
        // list leaves it at 1000 px.
        int bottomOffset = restaurants().size() > 0 ? height : 0;

        FrameLayout.LayoutParams paramsMap = (FrameLayout.LayoutParams) mapContent.getLayoutParams();
        paramsMap.height = (mapContent.getHeight() - bottomOffset);
        mapContent.setLayoutParams(paramsMap);
    }

    private void setDragListener(DragTopLayout dragLayout) {
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
                // Each state change also goes out on EventBus for other subscribers. The menu is
                // rebuilt only for the settled collapsed and expanded states, not while the panel
                // is moving.
                displayToolbarMode();
                EventBus.getDefault().post(panelState);
                if (panelState == DragTopLayout.PanelState.COLLAPSED || panelState == DragTopLayout.PanelState.EXPANDED) {
                    refreshMenu();
                }
            }

            @Override
            public void onSliding(float ratio) {
                // The slide ratio is forwarded so the floating button can follow the panel while
                // it is dragged.
                floatingActionButton.update(ratio);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first is needed because the menu is rebuilt on each refresh and its content
        // depends on state. With the list shown, the sort and expand items appear unless this is
        // an unchanged priority map. With the list hidden and the panel not collapsed, the
        // map-type and list items appear.
        menu.clear();
        if (isShown) {
            if (!priority || mapSettings.isChanged()){
                SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_LIST_COLLAPSE, R.string
                        .toolbar_action_list_collapse, SOFont.Icon.sod_list_collapsed);
                SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_LIST_EXPAND, R.string
                        .toolbar_action_list_expand, SOFont.Icon.sod_list_expanded);
                SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_LIST_DISTANCE, R.string
                        .toolbar_action_list_distance, SOFont.Icon.sod_distance);
            }
        } else if (dragLayout.getState() != DragTopLayout.PanelState.COLLAPSED) {
            SOToolbarMenuHelper.addMenu(menu, getActivity(), SOMapFragment.MENU_ITEM_MAP_CHANGE,
                    R.string.toolbar_action_map_type
                    , SOFont.Icon.sod_map_sattelite);
            SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_LIST, R.string.toolbar_action_list, SOFont.Icon.sod_map_list);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the list toggle and the settings item return true directly; the sort items do their
        // work and then still pass through to the superclass.
        if (item.getItemId() == MENU_ITEM_LIST) {
            toggle();
            return true;
        } else if (item.getItemId() == MENU_ITEM_LIST_DISTANCE) {
            SOAnalyticsHelper.sendEvent(getActivity(), "object_list_bydistance_use");
            // Sorting by distance switches away from the category adapter only when it is
            // currently showing.
            if (showsCategories()) {
                showCategoriesAdapter(false);
            }
        } else if (item.getItemId() == MENU_ITEM_LIST_COLLAPSE) {
            SOAnalyticsHelper.sendEvent(getActivity(), "object_list_bycategorycollapsed_use");
            // The collapse and expand items first make sure the category adapter is showing, then
            // set the expansion state.
            if (!showsCategories()) {
                showCategoriesAdapter(true);
            }
            setCategoriesExpanded(false);
        } else if (item.getItemId() == MENU_ITEM_LIST_EXPAND) {
            SOAnalyticsHelper.sendEvent(getActivity(), "object_list_bycategoryexpanded_use");
            if (!showsCategories()) {
                showCategoriesAdapter(true);
            }
            setCategoriesExpanded(true);
        } else if (item.getItemId() == MENU_ITEM_SETTINGS) {
            // Toolbar callbacks stop while the settings view is shown; onStart and onBackOnScreen
            // register them again.
            DrawerManager.getInstance().unregisterToolbarMenuListener(this);
            ((BaseActivity) getContext()).setupMapSettingsView(WMMapSettingsFragment.newInstance
                    (getString(R.string.toolbar_map_settings), null, mapSettings));
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        // The children are added after a delay: 250 ms when an object id was supplied and 450 ms
        // otherwise. The null check covers the fragment being detached during the wait.
        // commitAllowingStateLoss keeps the commit from failing if state was already saved. The
        // tags given here are the ones onEvent looks up.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);

                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    SOMapFragment mapFragment = SOMapFragment.newInstance(title, subtitle, communityId);

                    mapFragment.setTargetFragment(WMObjectsMapFragment.this, 0);
                    ft.replace(R.id.objects_map_content, mapFragment, "SOMapFragment");
                    SOMapPagerFragment mapPagerFragment = getMapPagerFragment();
                    mapPagerFragment.setTargetFragment(WMObjectsMapFragment.this, 0);
                    ft.replace(R.id.objects_points_content, mapPagerFragment, "SOMapPagerFragment");
                    ft.commitAllowingStateLoss();
                }
            }
        }, idRestaurant == -1 ? 450 : 250);
    }

    /**
     * A protected hook, so a subclass can place a different pager in the points container.
     */
    protected SOMapPagerFragment getMapPagerFragment() {
        return SOMapPagerFragment.newInstance();
    }

    @Override
    public void onMarkerPointClicked(final int position) {
        onMarkerPoint(position, false);
    }

    /**
     * Selects a point in the pager. Before the delayed transaction has placed the pager, the
     * lookup finds nothing and the click is ignored.
     */
    private void onMarkerPoint(final int position, final boolean zoomIn) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.objects_points_content);

        if (fragment != null) {
            SOMapPagerFragment pagerFragment = (SOMapPagerFragment) fragment;
            pagerFragment.select(position, zoomIn);
        }
    }

    /**
     * Moves the map to the point chosen in the pager, records it as the current position and
     * resets the floating button; nothing happens if the map is not attached yet.
     */
    @Override
    public void onSlidePointSelected(int position, boolean zoomIn) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.objects_map_content);
        if (fragment != null) {
            SOMapFragment objectsMapFragment = (SOMapFragment) fragment;
            objectsMapFragment.select(position, zoomIn);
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
     * Toggles the top panel: it opens when collapsed and closes in any other state.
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

    /**
     * Clicking an object in the list also selects and zooms to its point, but only when the object
     * is present in the current list.
     */
    @Override
    public void onRestaurantClicked(objects restaurant) {
        super.onRestaurantClicked(restaurant);
        SOAnalyticsHelper.sendEvent(getActivity(), "list_object_select");
        int position = restaurants.indexOf(restaurant);
        if (position != -1) {
            onMarkerPoint(position, true);
        }
    }

    @Override
    public List<objects> restaurants() {
        return restaurants;
    }

    @Override
    public List<trails> trails() {
        return trailsList;
    }

    @Override
    public long idRestaurant() {
        return idRestaurant;
    }

    /**
     * Forwards a click on the floating button to the button's own tap handling.
     */
    public void favouriteClicked() {
        floatingActionButton.isChecked();
        floatingActionButton.tap();
    }

    /**
     * The order matters: the settings and list are replaced and the preselection is cleared before
     * the children reload, so they read the new contents through restaurants() and trails(). Both
     * children must already be attached under their tags, or the casted lookups yield null.
     */
    public void onEvent(MapObjectsEvent event) {
        FragmentManager fragmentManager = getFragmentManager();
        mapSettings = event.getMapSettings();
        restaurants.clear();
        idRestaurant = -1;
        restaurants.addAll(event.getObjectsList());
        trailsList.clear();
        ((SOMapFragment) fragmentManager.findFragmentByTag("SOMapFragment")).loadMapPoints(event.getCommunityId());
        ((SOMapPagerFragment) fragmentManager.findFragmentByTag("SOMapPagerFragment")).refreshAdapter();
        onCategoryChanged(event.getObjectsList());
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();
        // Returning to the screen restores the toolbar listener that was removed when the settings
        // were opened.
        DrawerManager.getInstance().registerToolbarMenuListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Toolbar callbacks are active only between onStart and onStop.
        DrawerManager.getInstance().registerToolbarMenuListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DrawerManager.getInstance().unregisterToolbarMenuListener(this);
    }

    @Override
    public boolean onMenuClicked(DrawerManager.ToolbarMode toolbarMode) {
        // The menu click is consumed only when it expands the panel, that is when the list is
        // hidden and the panel is not already expanded; otherwise false lets the caller handle it.
        boolean opened = false;
        if (!isShown && dragLayout.getState() != DragTopLayout.PanelState.EXPANDED) {
            dragLayout.openTopView(true);
            opened = true;
        }
        return opened;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        // The superclass gets the first chance. If it does not handle the press, a panel that is
        // not expanded is opened and the press is consumed. Only an already expanded panel returns
        // false, so the activity can go back.
        if (!super.onBackPressed()) {
            if (dragLayout.getState() != DragTopLayout.PanelState.EXPANDED) {
                dragLayout.openTopView(true);
            } else {
                handled = false;
            }
        }
        return handled;
    }
}
