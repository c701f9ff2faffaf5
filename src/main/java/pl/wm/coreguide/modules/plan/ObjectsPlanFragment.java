/*
 * Hosts the building plan screen. A toolbar spinner lists the buildings that have a plan, the top
 * area holds a MapWebViewFragment and the bottom area an ObjectsPlanDetailsFragment for the
 * selected place. After the first layout pass it sizes the map area and attaches both children.
 * Choosing a building picks a place from its program, or its first place, and attaches them again.
 * Room taps from the map reach onRoomClicked, which replaces only the detail panel. placeId is the
 * shared state: it goes to the spinner, to each new map fragment and to each detail fragment.
 */
package pl.wm.coreguide.modules.plan;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.database.events;
import pl.wm.database.events_program;
import pl.wm.database.objects;
import pl.wm.mobilneapi.data.MObjects;

/**
 * Wyświetla plan sali obiektów.
 */
@SuppressWarnings("unchecked")
public class ObjectsPlanFragment extends SODrawerBaseFragment implements PlanChooser {

    public static final String TAG = "ObjectsPlanFragment";

    public static final String TITLE = TAG + ".TITLE";

    public static final String PLACE_ID = TAG + ".PLACE_ID";

    private static final int MENU_ITEM = 471;

    private View mapContent;

    private View detail;

    private String title;

    private MenuItem mSpinnerItem1 = null;

    private long placeId;

    private int currentFilter;

    private LinearLayout planLayout;


    /**
     * Utworz nowy Fragment {@link ObjectsPlanFragment}, w celu wyswietlenia planu sali jako WebView.
     *
     * @param title Tytul.
     * @return Obiekt klasy ObjectsPlanFragment.
     */
    public static ObjectsPlanFragment newInstance(String title) {

        // -1 means no selected place: attachSubviews then shows no detail, and the map fragment
        // picks a place itself in onResume.
        return newInstance(title, -1);
    }

    /**
     * Utwórz nowy Fragment {@link ObjectsPlanFragment}, w celu wyświetlania planu sali.
     *
     * @param title Tytuł.
     * @param id Identyfikator sali.
     * @return Obiekt klasy ObjectsPlanFragment.
     */
    public static ObjectsPlanFragment newInstance(String title, long id) {
        ObjectsPlanFragment result = new ObjectsPlanFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(TITLE, title);
        bundle.putLong(PLACE_ID, id);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(getArguments() != null) {
            title = getArguments().getString(TITLE);
            // Without the key, placeId becomes 0.
            placeId = getArguments().getLong(PLACE_ID);
        }
        System.out.println(this);
        System.out.println(placeId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_objects_plan, container, false);

        bind(view);

        initSubviews(view);

        return view;
    }

    protected void bind(View view) {

        mapContent = view.findViewById(R.id.objects_map_content);
        detail = (FrameLayout) view.findViewById(R.id.objects_points_content);
        planLayout = (LinearLayout) view.findViewById(R.id.plan_layout);
    }

    protected void initSubviews(final View superView) {

        Activity activity = getActivity();
        // The spinner gets the building names and the current placeId, and this fragment is passed
        // as the PlanChooser that receives onObjectClicked.
        if (activity != null) {
            ((BaseActivity) activity).addSpinnerToToolbar(getCategoryNames(), this, placeId);
        }

        ViewTreeObserver vtObserver = superView.getViewTreeObserver();
        // Sizing and attaching wait for the first global layout, because planLayout has no height
        // before then. The listener removes itself, so this runs once per view.
        vtObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SOHelper.removeOnGlobalLayoutListener(superView, this);

                setMapViewParams();
                attachSubviews();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // MENU_ITEM is consumed with no action; all other items go to the parent.
        switch (item.getItemId()) {
            case MENU_ITEM:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public List<String> getCategoryNames() {
        // The names keep the order of getObjectWithPlan, so a spinner position indexes that same
        // list in refreshViews.
        List<objects> objects = getObjectWithPlan();
        List<String> plans = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            String plan = objects.get(i).getName();
            plans.add(plan);
        }
        return plans;
    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();
        Activity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).addSpinnerToToolbar(getCategoryNames(), this, placeId);
        }
    }

    public List<objects> getObjectWithPlan() {

        // Objects with a null plan are dropped; the order from getAllObjects is kept.
        List<objects> objectsList = MObjects.getAllObjects();
        List<objects> objectsHavePlan = new ArrayList<>();

        for (objects obj : objectsList) {
            if (obj.getPlan() != null) {
                objectsHavePlan.add(obj);
            }
        }
        return objectsHavePlan;
    }

    private void setMapViewParams() {

        // The map height is the plan layout's height minus this bottom row's dimension. For
        // example, 1200 px minus a 200 px row gives a map 1000 px tall.
        int height = (int) getResources().getDimension(R.dimen.f_map_bottom_view_height);

        ViewGroup.LayoutParams paramsMap = mapContent.getLayoutParams();
        paramsMap.height = planLayout.getHeight() - height; // minus WYSOKOŚĆ Rowa
        mapContent.setLayoutParams(paramsMap);

    }

    public void refreshViews(int position) {

        // position must be valid for the list of objects with a plan. The place is the first
        // sorted program item's place or, when the building has no program items, its first place,
        // which must then exist.
        List<objects> objectsHavePlan = getObjectWithPlan();
        objects objectsFromPlan = objectsHavePlan.get(position);


        List<events_program> sortedList = events.getSortedList(objectsFromPlan.getEvents_programList());
        if (!sortedList.isEmpty()) {
            placeId = sortedList.get(0).getPlace_id();
        } else {
            placeId = objectsFromPlan.getObjects_placesList().get(0).getId();
        }


        attachSubviews();

    }

    private void attachSubviews() {

        // Each call puts a new MapWebViewFragment, built from the current placeId, in the map
        // area. It sets this fragment as the map's target so room taps come back here.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            MapWebViewFragment planFragment = getPlanFragment();
            planFragment.setTargetFragment(this, 0);
            ft.replace(R.id.objects_map_content, planFragment, "SOMapFragment");
            ft.commit();

            // Only -1 and lower skip the detail panel; any other id, including 0, replaces it.
            if (placeId > -1) {
                showDetail(placeId);
            }
        }
    }

    public void showDetail(long id) {
        // Replacing in the same container with a fixed tag keeps a single detail fragment in the
        // bottom area.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ObjectsPlanDetailsFragment objectsPlanDetailsFragment = getPlanDetailFragment(id);
            objectsPlanDetailsFragment.setTargetFragment(this, 0);
            ft.replace(R.id.objects_points_content, objectsPlanDetailsFragment,  ObjectsPlanDetailsFragment.TAG);
            ft.commit();
        }
    }

    protected ObjectsPlanDetailsFragment getPlanDetailFragment(long id) {

        return ObjectsPlanDetailsFragment.newInstance(id);
    }

    protected MapWebViewFragment getPlanFragment() {

        String title = getString(R.string.object_map);
        return MapWebViewFragment.newInstance(title, placeId);
    }

    public void onRoomClicked(long id) {

        // Stored so the next map fragment built by attachSubviews starts at this room; the current
        // map is not reloaded.
        placeId = id;
        showDetail(id);
    }

    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onObjectClicked(int position) {

        // Spinner callback; position is an index into getObjectWithPlan().
        refreshViews(position);
    }


}
