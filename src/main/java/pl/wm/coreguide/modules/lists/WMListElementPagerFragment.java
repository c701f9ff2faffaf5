/*
 * Hosts a swipeable pager of list-element detail pages and keeps the toolbar title, subtitle and
 * menu in step with the current page. onCreate reads a list id, element id and category id from
 * the arguments, loads the chosen element and builds the page list. onCreateView binds the pager
 * and attaches the adapter. Each page change updates the title and rebuilds the options menu from
 * the element on screen. With no list id the pager holds only the chosen element. The menu code
 * reads pagerAdapter and viewPager, so it needs the view from onCreateView to exist.
 */
package pl.wm.coreguide.modules.lists;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.database.lists;
import pl.wm.database.lists_elements;

public class WMListElementPagerFragment extends SODrawerBaseFragment {

    public static final String TAG = "WMListElementPagerFragment";
    public static final String LIST = TAG + ".LIST";
    public static final String ELEMENT = TAG + ".ELEMENT";
    public static final String CATEGORY = TAG + ".CATEGORY";

    /**
     * Item ids for the items added to the options menu, matched again in onOptionsItemSelected.
     */
    private static final int MENU_EVENTS = 260;
    private static final int MENU_NEWS = 280;
    private static final int MENU_MAP = 300;

    private ViewPager viewPager;

    private ListElementsPagerAdapter pagerAdapter;

    private lists_elements element;

    private List<lists_elements> elements;

    /**
     * Long.MIN_VALUE means the argument was not given; onCreate and isSingleElement test for it.
     */
    private long listId = Long.MIN_VALUE;
    private long elementId = Long.MIN_VALUE;
    private long categoryId = Long.MIN_VALUE;

    public static WMListElementPagerFragment newInstance(long listId, long elementId, long categoryId) {
        WMListElementPagerFragment result = new WMListElementPagerFragment();
        Bundle bundle = new Bundle(3);
        bundle.putLong(LIST, listId);
        bundle.putLong(ELEMENT, elementId);
        bundle.putLong(CATEGORY, categoryId);
        result.setArguments(bundle);
        return result;
    }

    /**
     * Leaves the list id unset, so isSingleElement is true and the pager shows only this element.
     */
    public static WMListElementPagerFragment newInstance(long elementId) {
        WMListElementPagerFragment result = new WMListElementPagerFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong(ELEMENT, elementId);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listId = getArguments().getLong(LIST, Long.MIN_VALUE);
            elementId = getArguments().getLong(ELEMENT, Long.MIN_VALUE);
            categoryId = getArguments().getLong(CATEGORY, Long.MIN_VALUE);
        }
        // A missing category becomes -1 before getListElements runs, so a call with a list id but
        // no category goes to the category-filtered branch with -1.
        if(categoryId == Long.MIN_VALUE){
            categoryId = -1;
        }
        element = CustomMObjects.getListElement(elementId);
        elements = getListElements(element);
        setHasOptionsMenu(true);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared and rebuilt on each call. onPageSelected invalidates the menu, so the items
        // always follow the element now on screen.
        menu.clear();
        lists_elements element = pagerAdapter.getItemAt(viewPager.getCurrentItem());
        if (element.getLists().isCommunityType()) {
            // Community elements get the events item only when they have at least one community
            // event, and the news item only when the first news-type list has at least one element
            // for that community. The map item is always added for them.
            if (CustomMObjects.getAllCommunityEvents(element.getCommunity_id()).size() > 0) {
                SOToolbarMenuHelper.addMenu(menu, getContext(), MENU_EVENTS, R.string.toolbar_action_community_events, SOFont.Icon.sod_calendar);
            }
            List<lists> list = CustomMObjects.getListsByType("news");
            if (list.size() > 0 && CustomMObjects.getCommunityListElements(list.get(0).getId(), element.getCommunity_id()).size() > 0) {
                SOToolbarMenuHelper.addMenu(menu, getContext(), MENU_NEWS, R.string.toolbar_action_community_news, SOFont.Icon.sod_news);
            }
            SOToolbarMenuHelper.addMenu(menu, getContext(), MENU_MAP, R.string.toolbar_action_community_map, SOFont.Icon.sod_map_icon);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        lists_elements element = pagerAdapter.getItemAt(viewPager.getCurrentItem());
        // Map and news are handled here and return true.
        if (item.getItemId() == MENU_MAP) {
            SOAnalyticsHelper.sendEvent(getActivity(), "listelement_map_open");
            ((BaseActivity) getActivity()).setupMapCommunityView(true, element.getCommunity_id());
            result = true;
        } else if (item.getItemId() == MENU_NEWS) {
            SOAnalyticsHelper.sendEvent(getActivity(), "listelement_news_open");
            List<lists> list = CustomMObjects.getListsByType("news");
            if (list.size() > 0) {
                ((BaseActivity) getActivity()).setupNewsView(list.get(0).getId(), element.getCommunity_id());
            }
            result = true;
        } else {
            // The events item opens its screen but still falls through to the superclass, whose
            // return value is passed on.
            if (item.getItemId() == MENU_EVENTS) {
                SOAnalyticsHelper.sendEvent(getActivity(), "listelement_calendar_open");
                ((BaseActivity) getActivity()).setupCommunityEvents(getString(R.string.toolbar_action_community_events), element.getName(), element.getCommunity_id());
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_pager, container, false);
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

    private List<lists_elements> getListElements(lists_elements selected) {
        // Single-element mode wraps the chosen element in a fixed one-item list. Otherwise the
        // list's elements come sorted by type, either all of them or only those for categoryId.
        return isSingleElement() ? Arrays.asList(selected) :
                categoryId == Long.MIN_VALUE ? CustomMObjects.getList(listId).getTypeSorted() :
                        CustomMObjects.getList(listId).getTypeSorted(CustomMObjects.getCommunityListElements(listId,categoryId));
    }

    private boolean isSingleElement() {
        return this.listId == Long.MIN_VALUE;
    }

    private void setupViews() {
        viewPager.setAdapter(pagerAdapter = new ListElementsPagerAdapter(getChildFragmentManager(), elements));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Forwards to this fragment's own onPageSelected to update the toolbar and menu.
                WMListElementPagerFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (element != null) {
            // If the element is not in the page list, indexOf gives -1.
            int index = elements.indexOf(element);
            viewPager.setCurrentItem(index);
            // ViewPager starts at page 0 and reports no page change when asked to stay there, so
            // the first page's title and menu are set up by calling onPageSelected directly.
            if (index == 0) {
                onPageSelected(0);
            }
        }
    }

    protected void onPageSelected(int position) {
        SOAnalyticsHelper.sendEvent(getActivity(), "listelement_open");
        // Single mode shows the element's name as the title with no subtitle. List mode shows the
        // list's name as the title and the element's name as the subtitle.
        setToolbarTitle(isSingleElement() ? elements.get(position).getName() : elements.get(position).getLists().getName(), isSingleElement() ? null : elements.get(position).getName());
        if(getActivity() != null){
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the pager's child views and the adapter's pages, then detaches and reattaches the
        // adapter before the base class tears down the view.
        viewPager.removeAllViews();
        pagerAdapter.removePages();
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        // Both getters read the adapter's item at the pager's current page, so they need the view
        // to exist; they follow the same title rules as onPageSelected.
        return isSingleElement() ? getCurrentItemName() : getCurrentListName();
    }

    @Override
    public String getSubtitle() {
        return isSingleElement() ? null : getCurrentItemName();
    }

    private String getCurrentItemName() {
        return pagerAdapter.getItemAt(viewPager.getCurrentItem()).getName();
    }

    private String getCurrentListName() {
        return pagerAdapter.getItemAt(viewPager.getCurrentItem()).getLists().getName();
    }
}
