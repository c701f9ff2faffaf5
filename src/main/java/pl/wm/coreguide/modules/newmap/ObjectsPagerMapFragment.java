/*
 * Shows objects on a map with a swipeable pager of points below it, inside a DragTopLayout whose
 * top panel can be dragged open or closed. After the first layout pass it shrinks the map
 * container by the pager height and, after a short delay, places a map fragment and a pager
 * fragment into their containers, each with this fragment as target. Marker taps are forwarded to
 * the pager and pager selections to the map, so both show the same point; the children read
 * objects, trails and the selected id back through the source interface methods. A MapObjectsEvent
 * reloads both children, and panel state changes are rebroadcast on the EventBus.
 */
package pl.wm.coreguide.modules.newmap;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.coreguide.libraries.eventbus.MapObjectsEvent;
import pl.wm.coreguide.modules.map.ISOMapInterface;
import pl.wm.coreguide.modules.map.SOMapFragment;
import pl.wm.coreguide.modules.map.SOMapPagerFragment;
import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;
import pl.wm.database.objects;
import pl.wm.database.trails;

public class ObjectsPagerMapFragment extends ObjectsMapFragment implements IInteractionInterfaceMP, ISOMapInterface.ISourceInterfaceMP{

    /**
     * Index of the point last chosen in the pager and passed on to the map; it stays -1 until
     * onSlidePointSelected finds the map fragment.
     */
    private int currentSelectedPointPosition = -1;

    private DragTopLayout dragLayout;
    private View mapContent;


    /**
     * Builds an instance with only a title, a subtitle and the list flag, so no category,
     * community, object or priority filter is set; the other factories differ only in the one
     * extra key they add.
     */
    public static ObjectsPagerMapFragment newInstance(String title, String subtitle, boolean showList) {
        ObjectsPagerMapFragment result = new ObjectsPagerMapFragment();
        Bundle b = new Bundle(3);
        b.putString("ObjectsMapFragment.TITLE", title);
        b.putString("ObjectsMapFragment.SUBTITLE", subtitle);
        b.putBoolean("ObjectsMapFragment.SHOW_LIST", showList);
        result.setArguments(b);
        return result;
    }

    public static ObjectsPagerMapFragment newCategoryInstance(String title, String subtitle, long[] categoryIds, boolean showList) {
        ObjectsPagerMapFragment result = new ObjectsPagerMapFragment();
        Bundle b = new Bundle(4);
        b.putString("ObjectsMapFragment.TITLE", title);
        b.putString("ObjectsMapFragment.SUBTITLE", subtitle);
        b.putLongArray("ObjectsMapFragment.CATEGORY_IDS", categoryIds);
        b.putBoolean("ObjectsMapFragment.SHOW_LIST", showList);
        result.setArguments(b);
        return result;
    }

    public static ObjectsPagerMapFragment newCommunityInstance(String title, String subtitle, long communityId, boolean showList) {
        ObjectsPagerMapFragment result = new ObjectsPagerMapFragment();
        Bundle b = new Bundle(4);
        b.putString("ObjectsMapFragment.TITLE", title);
        b.putString("ObjectsMapFragment.SUBTITLE", subtitle);
        b.putLong("ObjectsMapFragment.COMMUNITY_ID", communityId);
        b.putBoolean("ObjectsMapFragment.SHOW_LIST", showList);
        result.setArguments(b);
        return result;
    }

    public static ObjectsPagerMapFragment newObjectInstance(String title, String subtitle, long objectId, boolean showList) {
        ObjectsPagerMapFragment result = new ObjectsPagerMapFragment();
        Bundle b = new Bundle(4);
        b.putString("ObjectsMapFragment.TITLE", title);
        b.putString("ObjectsMapFragment.SUBTITLE", subtitle);
        b.putLong("ObjectsMapFragment.PLACE_ID", objectId);
        b.putBoolean("ObjectsMapFragment.SHOW_LIST", showList);
        result.setArguments(b);
        return result;
    }

    /**
     * Same arguments as newInstance plus the PRIORITY flag, which is always stored as true.
     */
    public static ObjectsPagerMapFragment newPriorityInstance(String title, String subtitle, boolean showList) {
        ObjectsPagerMapFragment result = new ObjectsPagerMapFragment();
        Bundle b = new Bundle(4);
        b.putString("ObjectsMapFragment.TITLE",title);
        b.putString("ObjectsMapFragment.SUBTITLE",subtitle);
        b.putBoolean("ObjectsMapFragment.PRIORITY",true);
        b.putBoolean("ObjectsMapFragment.SHOW_LIST", showList);
        result.setArguments(b);
        return result;
    }

    @Override
    protected void bind(View v) {
        // Parent views are bound first; the drag layout and map container found below are used by
        // initSubviews and every panel callback.
        super.bind(v);
        dragLayout = (DragTopLayout) v.findViewById(R.id.dragLayout);
        mapContent = v.findViewById(R.id.objects_map_content);
    }

    @Override
    protected void initSubviews(final View superView) {
        // Touch mode starts enabled; child fragments can switch it later through
        // onTouchModeChange.
        dragLayout.setTouchMode(true);
        setDragListener(dragLayout);

        final ViewTreeObserver vtObserver = superView.getViewTreeObserver();
        vtObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the resize and the fragment setup run once, after
                // the views have real sizes, rather than on every layout pass.
                SOHelper.removeOnGlobalLayoutListener(superView, this);
                setMapViewParams();
                attachSubviews();
            }
        });
    }

    private void attachSubviews() {
        // Fragments are added after a delay: 450 ms when no single object is chosen (objectId is
        // -1), 250 ms otherwise.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);

                FragmentManager fragmentManager = getFragmentManager();
                // Null when this fragment is no longer attached by the time the delay ends;
                // nothing is added then.
                if (fragmentManager == null) {
                    return;
                }

                FragmentTransaction ft = fragmentManager.beginTransaction();
                SOMapFragment mapFragment = getMapFragment();
                // Both children get this fragment as target so they can reach it through
                // getTargetFragment; the tags given here are the ones onEvent looks them up by.
                mapFragment.setTargetFragment(ObjectsPagerMapFragment.this, 0);
                ft.replace(R.id.objects_map_content, mapFragment, "SOMapFragment");

                SOMapPagerFragment mapPagerFragment = getMapPagerFragment();
                mapPagerFragment.setTargetFragment(ObjectsPagerMapFragment.this, 0);
                ft.replace(R.id.objects_points_content, mapPagerFragment, "SOMapPagerFragment");
                // commitAllowingStateLoss lets the commit go through even if the activity state
                // was saved while the delay ran.
                ft.commitAllowingStateLoss();
            }
        }, objectId==-1 ? 450 : 250);
    }

    private void setMapViewParams(){
        final int height = (int) getResources().getDimension(R.dimen.f_map_bottom_view_height);
        // No room is left for the pager when there are no objects.
        final int pagerHeight =  restaurants().size() > 0 ? height : 0;

        // Posted so the current height is read after the container has been measured. Example: a
        // 1200 px container and a 300 px pager dimension leave a map 900 px tall; with no objects
        // it stays 1200 px.
        mapContent.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams paramsMap = (FrameLayout.LayoutParams) mapContent.getLayoutParams();
                paramsMap.height = mapContent.getHeight()-pagerHeight;
                mapContent.setLayoutParams(paramsMap);
            }
        });
    }

    private void setDragListener(final DragTopLayout dragLayout) {
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override public void onSliding(float ratio) {}

            @Override public void onRefresh() {}

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
                // Every panel change updates the toolbar and is posted on the EventBus; the menu
                // is rebuilt only for the two settled states, not for in-between ones.
                displayToolbarMode();
                EventBus.getDefault().post(state);

                if (state == DragTopLayout.PanelState.COLLAPSED
                        || state == DragTopLayout.PanelState.EXPANDED) {
                    refreshMenu();
                }
            }
        });
    }



    /**
     * Factory hooks; each call makes a new child fragment, and a subclass can override them to
     * supply its own.
     */
    protected SOMapPagerFragment getMapPagerFragment(){
        return  SOMapPagerFragment.newInstance();
    }

    protected SOMapFragment getMapFragment() {
        return SOMapFragment.newInstance(title, subtitle, communityId);
    }

    /**
     * Empty body: the map-type menu item does nothing in this fragment.
     */
    @Override
    protected void onMenuItemToggleMapType(MenuItem item) {}

    @Override
    public void onMarkerPointClicked(int pointPos) {
        onMarkerPoint(pointPos, false);
    }

    private void onMarkerPoint(int pointPos, boolean centerPoint){
        FragmentManager fm = getFragmentManager();
        // Null until the delayed transaction in attachSubviews has run; the tap is then ignored.
        Fragment mapPointsFrag = fm.findFragmentById(R.id.objects_points_content);
        if(mapPointsFrag != null){
            SOMapPagerFragment objectsMapPagerFragment = (SOMapPagerFragment) mapPointsFrag;
            objectsMapPagerFragment.select(pointPos, centerPoint);
        }
    }

    @Override
    public void onSlidePointSelected(int position, boolean centerPoint) {
        FragmentManager fm = getFragmentManager();
        Fragment mapFrag = fm.findFragmentById(R.id.objects_map_content);
        if(mapFrag != null) {
            SOMapFragment objectsMapFragment = (SOMapFragment) mapFrag;
            objectsMapFragment.select(position, centerPoint);
            currentSelectedPointPosition = position;
        }
    }

    @Override
    public void onTouchModeChange(boolean b) {
        dragLayout.setTouchMode(b);
    }

    @Override
    public DragTopLayout.PanelState panelState(){
        return dragLayout.getState();
    }

    @Override
    public void onClickView() {
        if(dragLayout != null){
            if(dragLayout.getState() == DragTopLayout.PanelState.COLLAPSED){
                dragLayout.openTopView(true);
            }else{
                dragLayout.closeTopView(true);
            }
        }
    }

    @Override
    public void onEvent(MapObjectsEvent event) {
        super.onEvent(event);
        FragmentManager fm = getFragmentManager();
        // Drop the single-object filter before reloading
        objectId = -1;
        ((SOMapFragment) fm.findFragmentByTag("SOMapFragment")).loadMapPoints(event.getCommunityId());
        ((SOMapPagerFragment) fm.findFragmentByTag("SOMapPagerFragment")).refreshAdapter();
    }

    @Override
    public List<objects> restaurants() {
        return objectsListByDistance;
    }

    @Override
    public List<trails> trails() {
        return trailsList;
    }

    @Override
    public long idRestaurant() {
        return objectId;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the EventBus before the parent's teardown, so no further events are
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        if(showsList || dragLayout.getState() == DragTopLayout.PanelState.EXPANDED) {
            if(initialShowList != showsList) {
                if (initialShowList) {
                    showList();
                } else {
                    showMap();
                }
                return true;
            }
        }else {
            dragLayout.openTopView(true);
            return true;
        }

        return false;
    }
}
