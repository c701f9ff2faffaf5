/*
 * Shows one TrailDetailsFragment page per trail in a ViewPager and reports page changes to the
 * host. onCreate resolves the host from the target fragment and builds the adapter on the host's
 * trail list. onCreateView attaches the adapter, jumps to the preselected trail and posts a check
 * that reloads the data when the host has more trails than the adapter. A swipe calls the host's
 * onSlidePointSelected, and the host calls select to move the pager in the other direction.
 */
package pl.wm.coreguide.modules.trails;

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

public class TrailMapPagerFragment extends Fragment {

    /* Final static */
    public static final String TAG = TrailMapPagerFragment.class.getSimpleName();

    /* Data field */
    private ViewPager mPager;
    private SORestaurantsPagerAdapter mPagerAdapter;
    /**
     * Last page reported by onPageSelected, -1 before the first; select skips a position equal to
     * it.
     */
    private int selectedPage = -1;

    /* Listeners */
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    private ISOMapInterface.ISourceInterfaceMP sourceInterfaceMP;

    public static TrailMapPagerFragment newInstance() {
        return new TrailMapPagerFragment();
    }

    /* Start of life cycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachFragment(getTargetFragment());

        // Without a host the adapter starts on an empty list.
        mPagerAdapter = new SORestaurantsPagerAdapter(getChildFragmentManager(),
                sourceInterfaceMP == null ? new ArrayList<pl.wm.database.trails>() : sourceInterfaceMP.trailList());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superview = inflater.inflate(R.layout.fragment_somappager, container, false);

        bind(superview);
        initAdapter();
        tryToUpdateAdapter(superview);

        return superview;
    }

    private void tryToUpdateAdapter(View view) {
        // Posted so the check runs after the view is attached; the data is reloaded only when the
        // adapter holds fewer items than the host's list.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (sourceInterfaceMP != null) {
                    if (mPagerAdapter != null) {
                        if (mPagerAdapter.getCount() < sourceInterfaceMP.trailList().size()) {
                            mPagerAdapter.setData(sourceInterfaceMP.trailList());
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void bind(View v) {
        mPager = (ViewPager) v.findViewById(R.id.pager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both host references are dropped so the destroyed fragment keeps no link to the host.
        iTrailInteractionInterfaceMP = null;
        sourceInterfaceMP = null;
    }
    /* End of life cycle */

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

        pl.wm.database.trails currentTrail = CustomMObjects.getTrail(sourceInterfaceMP == null ? -1 : sourceInterfaceMP.idTrail());
        // Starts on the preselected trail, or on page 0 when the id resolves to no trail.
        select(currentTrail == null ? 0 : sourceInterfaceMP.trailList().indexOf(currentTrail));
    }

    public void select(final int selectedPosition) {
        if (selectedPosition != selectedPage) {
            mPager.setCurrentItem(selectedPosition);
        }
    }

    private class SORestaurantsPagerAdapter extends FragmentStatePagerAdapter
            implements ViewPager.OnPageChangeListener {

        private List<pl.wm.database.trails> trailList;

        /* Data field */
        private SparseArray<WeakReference<Fragment>> mFragments;

        /**
         * objects is stored by reference, so getCount follows later changes to the host's list.
         */
        public SORestaurantsPagerAdapter(FragmentManager fm, List<pl.wm.database.trails> objects) {
            super(fm);

            // Weak references to the page fragments currently created, keyed by position; filled
            // in instantiateItem and cleared in destroyItem.
            this.mFragments = new SparseArray<>();
            this.trailList = objects;
        }

        public void setData(List<pl.wm.database.trails> objects) {
            this.trailList.clear();
            this.trailList.addAll(objects);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records whatever fragment the superclass returns, new or restored, so onPageSelected
            // can reach it.
            mFragments.put(position, new WeakReference<>(fragment));

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragments.remove(position);
        }

        public Fragment getFragment(int position) {
            Fragment fragment = null;
            WeakReference<Fragment> mWeakReference = mFragments.get(position);
            if (mWeakReference != null) {
                fragment = mWeakReference.get();
            }
            // With no live fragment for the position, a new page is built from the trail's id and
            // position and wired to the host's interaction callbacks.
            if (fragment == null) {
                pl.wm.database.trails currentTrail = trailList.get(position);
                TrailDetailsFragment f = TrailDetailsFragment.newInstance(currentTrail.getId(), position);
                f.setInterface(iTrailInteractionInterfaceMP);

                fragment = f;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return trailList == null ? 0 : trailList.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Informs the host, which moves the map highlight; false is passed as the userTouch
            // argument.
            iTrailInteractionInterfaceMP.onSlidePointSelected(position, false);

            WeakReference<Fragment> ref = mFragments.get(position);
            TrailDetailsFragment f = ref != null ? (TrailDetailsFragment) ref.get() : null;
            // Only a page still held in mFragments is notified.
            if (f != null) f.isScrollViewAttach();

            // Recorded last, so select ignores a later request for this same page.
            selectedPage = position;
        }
    }
}
