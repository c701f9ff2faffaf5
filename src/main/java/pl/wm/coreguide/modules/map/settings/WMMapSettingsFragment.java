/*
 * Lets the user narrow the map's objects by category, optional community, distance and search
 * text, and shows the live match count on a toolbar action. Objects flow through three stages:
 * objectsList holds everything in the checked categories (and community, if set), distanceList
 * keeps those within the seekbar distance, and searchList keeps those whose name or description
 * contains the search text. Each stage reads the previous one, so filterByName must run after
 * filterByDistance whenever the earlier stages change. Category and community picks come back from
 * child fragments as EventBus events. On confirm, the settings and searchList are posted as a
 * MapObjectsEvent and the fragment pops itself.
 */
package pl.wm.coreguide.modules.map.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.materialdrawer.util.KeyboardUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.data.StaticPreferences;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.eventbus.MapCategoriesEvent;
import pl.wm.coreguide.libraries.eventbus.MapCommunityEvent;
import pl.wm.coreguide.libraries.eventbus.MapObjectsEvent;
import pl.wm.database.objects;
import pl.wm.database.objects_category;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.managers.ProximityManager;

/**
 * Acts as its own seekbar and search-text listener, so every progress or text change refilters
 * directly.
 */
public class WMMapSettingsFragment extends SODrawerBaseFragment implements SeekBar.OnSeekBarChangeListener, TextWatcher {

    public static final String TAG = "WMMapSettingsFragment";

    public static final String TITLE = "WMMapSettingsFragment.TITLE";
    public static final String SUBTITLE = "WMMapSettingsFragment.SUBTITLE";
    public static final String CATEGORY = "WMMapSettingsFragment.CATEGORY";
    public static final String COMMUNITY = "WMMapSettingsFragment.COMMUNITY";
    public static final String CATEGORIES = "WMMapSettingsFragment.CATEGORIES";
    public static final String SEARCH_TEXT = "WMMapSettingsFragment.SEARCH_NAME";
    public static final String DISTANCE_PROGRESS = "WMMapSettingsFragment.DISTANCE_PROGRESS";

    private String title;
    private String subtitle;
    /**
     * Root category ids passed in by the caller; used only to seed checkedIds when no saved
     * selection exists, and passed on unchanged in the posted MapSettings.
     */
    private long[] categoryIds;
    private String searchText;
    /**
     * Long.MIN_VALUE means no community is selected; a missing or zero argument is normalised to
     * that value in onCreate.
     */
    protected Long communityId;
    /**
     * Objects in the checked categories before any distance or text filter; rebuilt whenever the
     * category or community selection changes.
     */
    private Set<objects> objectsList = new LinkedHashSet<>();
    /**
     * Subset of objectsList within the current seekbar distance; the input to filterByName.
     */
    private List<objects> distanceList = new ArrayList<>();
    /**
     * Final result shown in the menu count and posted on confirm; it must be non-empty for confirm
     * to proceed.
     */
    private List<objects> searchList = new ArrayList<>();
    /**
     * Integer.MIN_VALUE means no saved progress; setupViews then replaces it with the seekbar
     * maximum ("all"). After setup it holds the starting progress, which filter compares against
     * to detect a change.
     */
    private Integer distanceProgress;

    protected List<Long> checkedIds = new ArrayList<>();

    protected EditText search;
    protected TextView categoryNames, distance;
    protected Button categoryButton, communityButton;
    protected SeekBar distanceBar;

    private final static int MENU_FILTER = 255;

    private MenuItem menuItem;

    public static WMMapSettingsFragment newInstance(String title, String subtitle) {
        WMMapSettingsFragment result = new WMMapSettingsFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        result.setArguments(args);
        return result;
    }

    public static WMMapSettingsFragment newInstance(String title, String subtitle, long[] categoryIds) {
        WMMapSettingsFragment result = new WMMapSettingsFragment();
        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLongArray(CATEGORY, categoryIds);
        result.setArguments(args);
        return result;
    }

    public static WMMapSettingsFragment newInstanceCommunity(String title, String subtitle, long communityId) {
        WMMapSettingsFragment result = new WMMapSettingsFragment();
        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(COMMUNITY, communityId);
        result.setArguments(args);
        return result;
    }

    /**
     * Restores a previous filter state, including search text, seekbar progress, checked ids
     * serialised as a string, and community id.
     */
    public static WMMapSettingsFragment newInstance(String title, String subtitle, MapSettings mapSettings) {
        WMMapSettingsFragment result = new WMMapSettingsFragment();
        Bundle args = new Bundle(6);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putString(SEARCH_TEXT, mapSettings.getSearchText());
        args.putInt(DISTANCE_PROGRESS, mapSettings.getDistanceProgress());
        args.putString(CATEGORIES, mapSettings.getIdsString());
        args.putLong(COMMUNITY, mapSettings.getCommunityId());
        result.setArguments(args);
        return result;
    }

    /**
     * Title of this fragment to display in the toolbar.
     *
     * @return The toolbar title
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Subtitle of this fragment.
     *
     * @return The toolbar subtitle
     */
    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so selection events from the category and community
        // screens opened on top still arrive here while this fragment is in the back stack.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            this.title = getArguments().getString(TITLE, null);
            this.subtitle = getArguments().getString(SUBTITLE, null);
            this.searchText = getArguments().getString(SEARCH_TEXT, "");
            // Integer.MIN_VALUE marks an absent value, because a real progress can be 0.
            this.distanceProgress = getArguments().getInt(DISTANCE_PROGRESS, Integer.MIN_VALUE);
            this.categoryIds = getArguments().getLongArray(CATEGORY);
            // A saved selection overrides categoryIds; generateCategories seeds checkedIds from
            // categoryIds only if this list is empty.
            this.checkedIds = MapSettings.getIdsFromString(getArguments().getString(CATEGORIES, ""));
            this.communityId = getArguments().getLong(COMMUNITY, Long.MIN_VALUE);
            // A stored 0 comes from settings with no community, so it is mapped to the same
            // no-community value as a missing argument.
            if (communityId == 0) this.communityId = Long.MIN_VALUE;
        }
        SOAnalyticsHelper.sendEvent(getActivity(), "map_filter_open");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        menuItem = SOToolbarMenuHelper.addMenu(menu, MENU_FILTER, getString(R.string.toolbar_action_map_settings_confirm));
        // Distance filtering runs first because filterByName reads distanceList; the count from
        // filterByName becomes the action title.
        filterByDistance(getDistance());
        menuItem.setTitle(filterByName(search.getText().toString().toLowerCase()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == MENU_FILTER) {
            filter();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wm_map_settings, container, false);
        bind(v);
        StaticPreferences.init(getContext());
        setupViews();
        return v;
    }

    private void bind(View v) {
        search = (EditText) v.findViewById(R.id.search);
        categoryNames = (TextView) v.findViewById(R.id.categoryNames);
        categoryButton = (Button) v.findViewById(R.id.categoryButton);
        communityButton = (Button) v.findViewById(R.id.communityButton);
        distanceBar = (SeekBar) v.findViewById(R.id.seekbar);
        distance = (TextView) v.findViewById(R.id.distance);

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategories();
            }
        });

        communityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommunities();
            }
        });
    }

    /**
     * Converts seekbar progress to a distance limit. The maximum position means no limit
     * (Integer.MAX_VALUE). Otherwise progress+1 is used: up to 60 it becomes 50 m steps, and above
     * 60 it becomes 1 km steps beyond 3 km. For example, progress 0 gives 50 m, 59 gives 3000 m
     * and 60 gives (61-60)*1000+3000 = 4000 m.
     */
    private int getDistance() {
        return getDistance(distanceBar.getProgress());
    }

    private int getDistance(int progress) {
        int result;
        if (progress == distanceBar.getMax()) {
            result = Integer.MAX_VALUE;
        } else {
            progress++;
            if (progress > 60) {
                result = (progress - 60) * 1000 + 3000;
            } else {
                result = progress * 50;
            }
        }
        return result;
    }

    private String getDistanceString() {
        return getDistanceString(distanceBar.getProgress());
    }

    /**
     * Values of 3000 and above are shown in whole kilometres using integer division (4000 gives "4
     * km"); smaller values stay in metres (1000 gives "1000 m").
     */
    private String getDistanceString(int progress) {
        String result;
        int distance = getDistance(progress);
        if (distance == Integer.MAX_VALUE) {
            result = getString(R.string.map_settings_seekbar_all);
        } else if (distance >= 3000) {
            result = distance / 1000 + " km";
        } else {
            result = distance + " m";
        }
        return result;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives the new category selection, replaces checkedIds, rebuilds objectsList for the
     * current community choice, and reruns both filters so the action count matches.
     */
    public void onEvent(MapCategoriesEvent event) {
        checkedIds.clear();
        checkedIds.addAll(event.getCheckedIds());
        Log.d("onEvent", checkedIds.toString());
        getCategoryNames();
        objectsList.clear();
        if (communityId != Long.MIN_VALUE) {
            objectsList.addAll(MObjects.getAllCommunityObjectsInCategories(communityId, checkedIds));
        } else {
            objectsList.addAll(MObjects.getAllObjectsInCategories(checkedIds));
        }
        filterByDistance(getDistance());
        menuItem.setTitle(filterByName(search.getText().toString().toLowerCase()));
    }

    /**
     * Receives the community choice, where Long.MIN_VALUE means cleared. It reloads objects for
     * the existing checkedIds and reruns both filters.
     */
    public void onEvent(MapCommunityEvent event) {
        communityId = event.getCheckedId();
        objectsList.clear();
        if (communityId != Long.MIN_VALUE) {
            communityButton.setText(CustomMObjects.getCommunity(communityId).getName());
            objectsList.addAll(MObjects.getAllCommunityObjectsInCategories(communityId, checkedIds));
        } else {
            communityButton.setText(getString(R.string.map_settings_community));
            objectsList.addAll(MObjects.getAllObjectsInCategories(checkedIds));
        }
        filterByDistance(getDistance());
        menuItem.setTitle(filterByName(search.getText().toString().toLowerCase()));
    }

    /**
     * The initial progress and search text are applied before the listeners are attached, so those
     * assignments do not trigger filtering; the menu creation runs the filters itself.
     */
    private void setupViews() {
        generateCategories();
        if (communityId != Long.MIN_VALUE) {
            communityButton.setText(CustomMObjects.getCommunity(communityId).getName());
        } else {
            communityButton.setText(getString(R.string.map_settings_community));
        }
        // A missing saved progress defaults to the maximum, which getDistance treats as no
        // distance limit.
        if (distanceProgress == Integer.MIN_VALUE) {
            distanceProgress = distanceBar.getMax();
        }
        distanceBar.setProgress(distanceProgress);
        // Without a known location, the bar is disabled so the user cannot change it, but its
        // progress still feeds getDistance.
        if (ProximityManager.getCurentBestLocation() == null) {
            distanceBar.setEnabled(false);
            distance.setText(getString(R.string.map_settings_seekbar_error));
        } else {
            distance.setText(getDistanceString());
        }
        distanceBar.setOnSeekBarChangeListener(this);
        search.setText(searchText);
        search.addTextChangedListener(this);
    }

    private void generateCategories() {
        // A non-empty restored selection is kept; only an empty one is rebuilt from the arguments.
        if (checkedIds.size() == 0) getCheckedIds();
        if (communityId == Long.MIN_VALUE) {
            objectsList.addAll(MObjects.getAllObjectsInCategories(checkedIds));
        } else {
            objectsList.addAll(MObjects.getAllCommunityObjectsInCategories(communityId, checkedIds));
        }
        getCategoryNames();
    }

    /**
     * Adds each given root id, skipping Long.MIN_VALUE and 0, and then all subcategories of every
     * root. With no roots, it adds the subcategories of id 0 instead. For example, roots {5} give
     * [5, then each subcategory of 5].
     */
    private void getCheckedIds() {
        if ((categoryIds != null) && (categoryIds.length > 0)) {
            for (long id : categoryIds) {
                if ((id != Long.MIN_VALUE) && (id != 0)) {
                    checkedIds.add(id);
                }
            }
        }
        List<objects_category> categories = new ArrayList<>();
        if ((categoryIds == null) || (categoryIds.length == 0)) {
            categories.addAll(CustomMObjects.getAllSubcategories(0l, false));
        } else {
            for (long id : categoryIds) {
                categories.addAll(CustomMObjects.getAllSubcategories(id, false));
            }
        }
        for (objects_category category : categories) {
            checkedIds.add(category.getId());
        }
    }

    private void getCategoryNames() {
        // Shows no list when nothing is checked or when the count equals that of all subcategories
        // of 0, which is treated as an unrestricted choice. The check compares sizes only, not the
        // ids.
        if ((checkedIds.size() == 0) || (checkedIds.size() == CustomMObjects.getAllSubcategories(0l, false).size())) {
            categoryNames.setVisibility(View.GONE);
            categoryButton.setText(getString(R.string.map_settings_categories));
        } else {
            categoryNames.setVisibility(View.VISIBLE);
            categoryButton.setText(getString(R.string.map_settings_categories) + " (" + checkedIds.size() + ")");
            String names = "";
            for (objects_category single : CustomMObjects.getCategoriesByIds(checkedIds)) {
                names += single.getName() + ", ";
            }
            // Removes the trailing separator. For "A, B, ", trim gives "A, B," of length 5, and
            // substring(0, 4) yields "A, B".
            names = names.substring(0, names.trim().length() - 1);
            categoryNames.setText(names);
        }
    }

    /**
     * Confirm works only when at least one object passes the filters; otherwise it shows a centred
     * toast and stays open.
     */
    protected void filter() {
        if (searchList.size() > 0) {
            // Analytics fire only when the user moved the bar or edited the text relative to the
            // values the screen opened with.
            if (distanceProgress != distanceBar.getProgress()) {
                SOAnalyticsHelper.sendEvent(getActivity(), "map_filter_distance_use");
            }
            if (!searchText.equalsIgnoreCase(search.getText().toString())) {
                SOAnalyticsHelper.sendEvent(getActivity(), "map_search_use");
            }
            // The posted settings carry the raw search text and progress so the screen can later
            // be reopened with the same state through the MapSettings factory.
            MapSettings mapSettings = new MapSettings(search.getText().toString(), distanceBar.getProgress(), categoryIds, checkedIds, communityId, true);
            EventBus.getDefault().post(new MapObjectsEvent(mapSettings, searchList, communityId));
            KeyboardUtil.hideKeyboard(getActivity());
            // Hides the keyboard, then pops this screen after posting, returning to the view that
            // handles MapObjectsEvent.
            getActivity().onBackPressed();
        } else {
            Toast toast = Toast.makeText(getContext(), getString(R.string.map_settings_empty), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Opens the category picker with the current checkedIds; the result returns through
     * onEvent(MapCategoriesEvent).
     */
    protected void showCategories() {
        ((BaseActivity) getActivity()).attachFragment(WMMapSettingsCategoriesFragment.newInstance(getString(R.string.toolbar_map_settings_categories), null, checkedIds), WMMapSettingsCategoriesFragment.class.getSimpleName(), true);
    }

    /**
     * Opens the community picker with the current communityId; the result returns through
     * onEvent(MapCommunityEvent).
     */
    protected void showCommunities() {
        ((BaseActivity) getActivity()).attachFragment(WMMapSettingsCommunityFragment.newInstance(getString(R.string.toolbar_map_settings_community), null, communityId), WMMapSettingsCommunityFragment.class.getSimpleName(), true);
    }

    /**
     * Uses the callback's progress rather than reading the bar again. The title update is skipped
     * while the options menu does not yet exist.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        distance.setText(getDistanceString(progress));
        filterByDistance(getDistance(progress));
        String title = filterByName(search.getText().toString().toLowerCase());
        // The null check covers progress changes that happen before onCreateOptionsMenu has
        // created the item.
        if (menuItem != null) menuItem.setTitle(title);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Comparison is strict, so an object exactly at the limit is excluded. The unlimited case
     * copies all objects without reading their distances.
     */
    private String filterByDistance(int distance) {
        distanceList.clear();
        if (distance == Integer.MAX_VALUE) {
            distanceList.addAll(objectsList);
        } else {
            for (objects single : objectsList) {
                if (single.getDistance() < distance) {
                    distanceList.add(single);
                }
            }
        }
        return String.format(getString(R.string.toolbar_action_map_settings_confirm_pattern), distanceList.size());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the name stage reruns, since a text change leaves distanceList unchanged.
        String title = filterByName(s.toString().toLowerCase());
        if (menuItem != null) menuItem.setTitle(title);
    }

    /**
     * Matching is a case-insensitive substring test on name or description; callers pass
     * lower-cased text and each field is lower-cased here. For example, "lake" matches the name
     * "Lake Park". Empty text keeps every object from distanceList.
     */
    private String filterByName(String searched) {
        searchList.clear();
        if (searched.length() == 0) {
            searchList.addAll(distanceList);
        } else {
            for (objects single : distanceList) {
                if (single.getName().toLowerCase().contains(searched) ||
                        single.getDescription().toLowerCase().contains(searched)) {
                    searchList.add(single);
                }
            }
        }
        // The returned count text, not the list, is what callers set as the confirm action title.
        return String.format(getString(R.string.toolbar_action_map_settings_confirm_pattern), searchList.size());
    }
}
