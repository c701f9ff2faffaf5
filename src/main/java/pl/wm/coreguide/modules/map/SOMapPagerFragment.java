/*
 * Shows a horizontal pager of restaurant detail pages for the map screen, one page per item in the
 * list from the target fragment. onCreate takes the target fragment as both the interaction
 * callback and the data source, then builds the adapter. onCreateView binds the pager, attaches
 * the adapter and selects the source's current restaurant, then posts a later check in case the
 * source list has grown. The inner adapter is also the page-change listener, so a page selection
 * reports the position and the one-shot zoomIn flag to the callback and records selectedPage,
 * which select reads.
 */
package pl.wm.coreguide.modules.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.database.objects;
import pl.wm.mobilneapi.data.MObjects;

public class SOMapPagerFragment extends Fragment {

    public static final String TAG = SOMapPagerFragment.class.getSimpleName();

    /**
     * Gets page selections and is handed to each new detail fragment; set in attachFragment and
     * cleared in onDestroy.
     */
    protected IInteractionInterfaceMP iTrailInteractionInterfaceMP;

    protected ISOMapInterface.ISourceInterfaceMP sourceInterfaceMP;

    private ViewPager mPager;
    /**
     * Position last reported by onPageSelected; starts at -1 so the first select, even of page 0,
     * is not skipped.
     */
    private int selectedPage = -1;
    private SORestaurantsPagerAdapter mPagerAdapter;

    /**
     * Forwarded with the next onSlidePointSelected call and then reset to false, so it affects
     * only a selection made through select.
     */
    private boolean zoomIn;

    public static SOMapPagerFragment newInstance() {
        return new SOMapPagerFragment();
    }

    /**
     * Needs onCreateView to have run, because initAdapter uses mPager; it also reselects the
     * source's current restaurant.
     */
    public void refreshAdapter() {
        mPagerAdapter.notifyDataSetChanged();
        initAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null target casts to null without error, so both callbacks stay null and getAdapter
        // falls back to an empty list.
        attachFragment(getTargetFragment());
        mPagerAdapter = getAdapter();
    }

    protected SORestaurantsPagerAdapter getAdapter() {
        // The adapter keeps the list reference it is given, and setData later clears and refills
        // that same list.
        return new SORestaurantsPagerAdapter(getChildFragmentManager(), sourceInterfaceMP == null ? new ArrayList<objects>() : sourceInterfaceMP.restaurants());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clearing the target before saving means a recreated instance starts with no target, null
        // callbacks and an empty adapter.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_somappager, container, false);
        bind(superView);
        initAdapter();
        tryToUpdateAdapter(superView);
        return superView;
    }

    @SuppressWarnings("unchecked")
    private void tryToUpdateAdapter(View view) {
        // Queued on the UI thread; the data is replaced only when the source has more items than
        // the adapter, e.g. adapter 0 and source 5 loads all 5, while a source that shrank is left
        // as is.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (sourceInterfaceMP != null) {
                    if (mPagerAdapter != null) {
                        if (mPagerAdapter.getCount() < sourceInterfaceMP.restaurants().size()) {
                            mPagerAdapter.setData(sourceInterfaceMP.restaurants());
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });
    }

    private void bind(View view) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iTrailInteractionInterfaceMP = null;
        sourceInterfaceMP = null;
    }

    public void attachFragment(Fragment fragment) {
        try {
            // A non-null fragment that lacks either interface makes a cast fail, and the exception
            // is rethrown with the fragment's text.
            iTrailInteractionInterfaceMP = (IInteractionInterfaceMP) fragment;
            sourceInterfaceMP = (ISOMapInterface.ISourceInterfaceMP) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement ITrailContentInterface");
        }
    }

    private void initAdapter() {
        // The listener is removed before it is added, so repeated calls from refreshAdapter leave
        // one registration.
        mPager.setAdapter(mPagerAdapter);
        mPager.removeOnPageChangeListener(mPagerAdapter);
        mPager.addOnPageChangeListener(mPagerAdapter);

        // Uses id -1 when there is no source, and selects page 0 when no object is found for the
        // id.
        objects restaurant = MObjects.getObject(sourceInterfaceMP == null ? -1L : sourceInterfaceMP.idRestaurant());
        select(restaurant == null ? 0 : sourceInterfaceMP.restaurants().indexOf(restaurant), false);
    }

    /**
     * Skips a request for the page already selected, so zoomIn is not stored without a selection
     * that would report it.
     */
    public void select(int position, boolean zoomIn) {
        if (position != selectedPage) {
            this.zoomIn = zoomIn;
            mPager.setCurrentItem(position);
        }
    }

    /**
     * Creates one detail fragment per restaurant and keeps the live ones by position in weak
     * references, so getFragment and onPageSelected can reach them without holding them in memory.
     */
    public class SORestaurantsPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        protected List<objects> restaurants;
        protected SparseArray<WeakReference<Fragment>> mFragments = new SparseArray<>();

        public SORestaurantsPagerAdapter(FragmentManager fm, List<objects> restaurants) {
            super(fm);
            this.restaurants = restaurants;
        }

        public void setData(List<objects> objectsList) {
            this.restaurants.clear();
            this.restaurants.addAll(objectsList);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded whether the base adapter created the fragment or restored it from saved
            // state.
            mFragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // With the entry gone, a later getFragment for this position builds a new fragment.
            mFragments.remove(position);
        }

        public Fragment getFragment(int position) {
            WeakReference<Fragment> ref = mFragments.get(position);
            Fragment fragment = ref != null ? ref.get() : null;
            // Reuses a live fragment; otherwise showDescInWebview picks the web or native details
            // fragment, and the new one gets the interaction callback. A position outside the list
            // throws from get.
            if (fragment == null) {
                objects restaurant = restaurants.get(position);
                if (restaurant.showDescInWebview()) {
                    fragment = WMObjectsWebDetailsFragment.newInstance(restaurant.getId(), position);
                } else {
                    fragment = WMObjectsDetailsFragment.newInstance(restaurant.getId(), position);
                }

                ObjectDetailsInterface obj = (ObjectDetailsInterface) fragment;
                obj.setInterface(iTrailInteractionInterfaceMP);
            }

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return this.restaurants == null ? 0 : this.restaurants.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //do nothing
        }

        @Override
        public void onPageSelected(int position) {
            // zoomIn is cleared after use, so later swipes report false; the shown fragment, if
            // still held, then gets isScrollViewAttach.
            iTrailInteractionInterfaceMP.onSlidePointSelected(position, zoomIn);
            zoomIn = false;

            WeakReference<Fragment> selectedRef = mFragments.get(position);
            Fragment selected = selectedRef != null ? selectedRef.get() : null;
            if (selected instanceof ObjectDetailsInterface) {
                ObjectDetailsInterface obj = (ObjectDetailsInterface) selected;
                obj.isScrollViewAttach();
            }
            // Set last, so select compares against the page now shown.
            selectedPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

}
