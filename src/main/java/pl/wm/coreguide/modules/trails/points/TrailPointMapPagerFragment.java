/*
 * Shows the target fragment's trail points as swipeable detail pages and keeps the parent's map
 * selection in step with the current page. onCreate takes the target fragment as both the source
 * of points and the receiver of interactions, then builds the adapter from the sorted points.
 * onCreateView attaches the adapter as both the pager's adapter and its page listener, then opens
 * the page of the preselected point. The adapter keeps weak references to live pages, so getItem
 * can reuse them and onPageSelected can reach the page being shown.
 */
package pl.wm.coreguide.modules.trails.points;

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
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.database.trails_points;

/**
 * Pages through one TrailPointDetailsFragment per point of the trail, in the order of the map's
 * markers, and reports page changes to the parent (the target fragment).
 */
public class TrailPointMapPagerFragment extends Fragment {

    public static final String TAG = TrailPointMapPagerFragment.class.getSimpleName();

    private ViewPager mPager;
    private PointsPagerAdapter mPagerAdapter;
    /**
     * -1 matches no position, so the first select call always calls setCurrentItem, even for page
     * 0.
     */
    private int selectedPage = -1;

    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    private ISOMapInterface.ISourceInterfaceMP sourceInterfaceMP;

    public static TrailPointMapPagerFragment newInstance() {
        return new TrailPointMapPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the adapter is built, because both the point list and the pages'
        // interface come from the target. A null target passes both casts and leaves both
        // interfaces null, which gives an empty pager.
        attachFragment(getTargetFragment());

        // Sorted as TrailPointMapFragment sorts its markers, so positions match.
        mPagerAdapter = new PointsPagerAdapter(getChildFragmentManager(), sourceInterfaceMP == null
                ? new ArrayList<trails_points>() : trails_points.getSortedByOrder(sourceInterfaceMP.trailPointsList()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the target out of saved state.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superview = inflater.inflate(R.layout.fragment_somappager, container, false);
        mPager = (ViewPager) superview.findViewById(R.id.pager);
        initAdapter();
        return superview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPageSelected uses iTrailInteractionInterfaceMP without a check, so it relies on the
        // value set in onCreate and kept until here.
        iTrailInteractionInterfaceMP = null;
        sourceInterfaceMP = null;
    }

    /**
     * Both casts use the same object, so the target must implement both interfaces. A failed cast
     * is rethrown with the target's description.
     */
    public void attachFragment(Fragment targetFragment) {
        try {
            iTrailInteractionInterfaceMP = (IInteractionInterfaceMP) targetFragment;
            sourceInterfaceMP = (ISOMapInterface.ISourceInterfaceMP) targetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(targetFragment.toString() + " must implement ITrailContentInterface");
        }
    }

    private void initAdapter() {
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(mPagerAdapter);

        trails_points currentPoint = CustomMObjects.getTrailPoint(sourceInterfaceMP == null ? -1 : sourceInterfaceMP.idTrailPoint());
        // No preselected point (or one of another trail) means page 0.
        select(Math.max(0, mPagerAdapter.pointsList.indexOf(currentPoint)));
    }

    /**
     * Moves the pager only when the position differs from the last page reported by
     * onPageSelected. For example, select(2) while page 2 is shown does nothing.
     */
    public void select(final int selectedPosition) {
        if (selectedPosition != selectedPage) {
            mPager.setCurrentItem(selectedPosition);
        }
    }

    private class PointsPagerAdapter extends FragmentStatePagerAdapter
            implements ViewPager.OnPageChangeListener {

        private final List<trails_points> pointsList;
        /**
         * Holds the pages the pager currently keeps, by position. instantiateItem adds entries and
         * destroyItem removes them. A fragment that has been garbage-collected reads as null.
         */
        private final SparseArray<WeakReference<Fragment>> mFragments = new SparseArray<>();

        PointsPagerAdapter(FragmentManager fm, List<trails_points> points) {
            super(fm);
            this.pointsList = points;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragments.remove(position);
        }

        /**
         * Returns a still-live page for the position when there is one. Otherwise it builds a
         * TrailPointDetailsFragment from the point's id and position and hands it the parent's
         * interface.
         */
        @Override
        public Fragment getItem(int position) {
            WeakReference<Fragment> ref = mFragments.get(position);
            Fragment fragment = ref != null ? ref.get() : null;
            if (fragment == null) {
                TrailPointDetailsFragment f = TrailPointDetailsFragment.newInstance(pointsList.get(position).getId(), position);
                f.setInterface(iTrailInteractionInterfaceMP);
                fragment = f;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pointsList.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Tells the parent, which moves the map highlight.
            iTrailInteractionInterfaceMP.onSlidePointSelected(position, false);

            WeakReference<Fragment> ref = mFragments.get(position);
            // The page may not be instantiated yet or may already be collected, so a missing page
            // is skipped.
            TrailPointDetailsFragment f = ref != null ? (TrailPointDetailsFragment) ref.get() : null;
            if (f != null) f.isScrollViewAttach();

            // Recorded last so that select() can skip moving to the page already shown.
            selectedPage = position;
        }
    }
}
