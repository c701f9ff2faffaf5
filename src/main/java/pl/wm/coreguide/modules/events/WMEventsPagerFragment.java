/*
 * A pager screen that shows one event, or a list of events, one page each, with a toolbar title
 * and subtitle that follow the current page. newInstance stores the arguments, and onCreate reads
 * them and loads the selected event and the list to page through. That list must exist before
 * onCreateView runs setupViews, because setupViews builds the adapter from it and moves to the
 * selected event. Each page change sends an analytics event, sets the toolbar texts and rebuilds
 * the options menu.
 */
package pl.wm.coreguide.modules.events;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.database.events;

public class WMEventsPagerFragment extends SODrawerBaseFragment {

    public static final String TAG = "WMEventsPagerFragment";

    public static final String LISTNAME = TAG + ".LISTNAME";
    public static final String ELEMENT = TAG + ".ELEMENT";
    public static final String COMMUNITY = TAG + ".COMMUNITY";

    private String listName;
    private EventsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Long.MIN_VALUE means "not given" for both ids and is also the default when an argument key
     * is missing.
     */
    private long elementId = Long.MIN_VALUE;
    private long communityId = Long.MIN_VALUE;
    private events element;
    protected List<events> elements;

    public static WMEventsPagerFragment newInstance(String listName, long currentElement, long communityId) {
        final WMEventsPagerFragment fragment = new WMEventsPagerFragment();
        final Bundle args = new Bundle(3);

        args.putString(LISTNAME, listName);
        args.putLong(ELEMENT, currentElement);
        args.putLong(COMMUNITY, communityId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no LISTNAME, listName stays null, so isSingleElement is true and only this event is
     * paged; COMMUNITY is absent, so communityId keeps its sentinel.
     */
    public static WMEventsPagerFragment newInstance(long currentElement) {
        final WMEventsPagerFragment fragment = new WMEventsPagerFragment();
        final Bundle args = new Bundle(1);

        args.putLong(ELEMENT, currentElement);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults passed here match the field initializers, so a missing key leaves the
        // sentinel in place.
        if (getArguments() != null) {
            listName = getArguments().getString(LISTNAME, null);
            elementId = getArguments().getLong(ELEMENT, Long.MIN_VALUE);
            communityId = getArguments().getLong(COMMUNITY, Long.MIN_VALUE);
        }

       // This also runs when no arguments were set, in which case it looks up the id
       // Long.MIN_VALUE; setupViews only positions the pager when the lookup gave a non-null
       // event.
       element = CustomMObjects.getEvent(elementId);
        elements = getEvents(element);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before the base class adds its own;
        // invalidateOptionsMenu in onPageSelected reruns this.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wm_pager, container, false);
        bind(view);

        setupViews();
        return view;
    }

    private void bind(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    public void onResume() {
        super.onResume();
        SOAnalyticsHelper.sendScreenName(getActivity(), "List details");
    }

    // Without a list name only the selected event is paged; otherwise all events or those of the community.
    private List<events> getEvents(events element) {
        return isSingleElement() ? Arrays.asList(element)
                : communityId == Long.MIN_VALUE ? CustomMObjects.getAllEvents() :
                CustomMObjects.getAllCommunityEvents(communityId);
    }

    private boolean isSingleElement() {
        return listName == null;
    }

    private void setupViews() {
        pagerAdapter = getPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                WMEventsPagerFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // ViewPager fires onPageSelected only when the target differs from its current item, which
        // starts at 0, so for index 0 the callback is made by hand.
        if (element != null) {
            int index = elements.indexOf(element);
            viewPager.setCurrentItem(index);
            if (index == 0) {
                onPageSelected(index);
            }
        }
    }
    /**
     * Subclasses can override this to supply another adapter; it is called from setupViews after
     * elements is filled.
     */
    protected EventsPagerAdapter<?> getPagerAdapter() {
        return new EventsPagerAdapter<>(getChildFragmentManager(), elements);
    }

    /**
     * Called for every page change and once for the starting page at index 0. The toolbar shows
     * the list name with the current event's name, or a single event's name alone.
     */
    protected void onPageSelected(int position) {
        SOAnalyticsHelper.sendEvent(getActivity(),"event_open");
        // Rebuilding the menu makes onCreateOptionsMenu run again for the new page.
        setToolbarTitle(isSingleElement() ? elements.get(position).getName() : listName, isSingleElement() ? null : elements.get(position).getName());
        if (getActivity() != null) getActivity().invalidateOptionsMenu();

    }

    @Override
    public void onDestroyView() {
        // Page views and adapter pages are dropped first; setting the adapter to null and back
        // then makes the pager discard the items it had cached for them.
        viewPager.removeAllViews();
        pagerAdapter.removePages();
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        // Reads the current page through the adapter, so it is only valid once setupViews has set
        // pagerAdapter.
        return isSingleElement() ? getCurrentItemName() : listName;
    }

    @Override
    public String getSubtitle() {
        return isSingleElement() ? null : getCurrentItemName();
    }

    private String getCurrentItemName() {
        return pagerAdapter.getItemAt(viewPager.getCurrentItem()).getName();
    }

}
