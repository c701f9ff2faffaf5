/*
 * Shows the elements of one list, chosen by the list id in the fragment arguments, and lets the
 * user narrow them by category or by community and search them. onCreate loads the list and builds
 * the two filter lists, onCreateView builds the adapter and fills it, and onResume asks MClient
 * for fresh elements and rebuilds the data for the active filter. currentFilter is an index into
 * either the category list or the community list, and index 0 in both is a synthetic "show all"
 * entry. The menu, chooser dialog, toolbar subtitle and item clicks all read currentFilter and
 * communityId, so each change of filter rewrites both before the views are refreshed.
 */
package pl.wm.coreguide.modules.lists;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SearchViewCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.WMEventBusFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.eventbus.LoginEvent;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.lists.adapters.ListElementsBaseAdapter;
import pl.wm.coreguide.modules.lists.adapters.ListElementsContactsAdapter;
import pl.wm.coreguide.modules.lists.adapters.ListElementsPercentageAdapter;
import pl.wm.database.geo_community;
import pl.wm.database.lists;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MListsElementsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MListsElements;

public class WMListFragment extends WMEventBusFragment implements ProjectVoteInterface, AdapterView.OnItemClickListener {

    /**
     * Also the prefix of every argument key below, so the keys stay unique to this fragment.
     */
    public static final String TAG = "WMListFragment";

    /* extras */
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String LIST = TAG + ".LIST";
    public static final String COMMUNITY = TAG + ".COMMUNITY";

    // region menu options
    private static final int TOOLBAR_FILTER_CATEGORY = 502;
    /**
     * Menu item ids for the filter action: the FILTER variants are used while a concrete community
     * is selected, the NESTED variants while communityId holds the Long.MIN_VALUE "no community"
     * value.
     */
    private static final int TOOLBAR_FILTER_COMMUNITY = 503;
    private static final int TOOLBAR_NESTED_CATEGORY = 504;
    private static final int TOOLBAR_NESTED_COMMUNITY = 505;
    // endregion

    protected ListView listView;
    private TextView placeholder;

    private SearchView searchView;

    /**
     * Created in setupList, so anything that touches it, such as onResume, onEvent or the search
     * listener, relies on onCreateView having run first.
     */
    private ListElementsBaseAdapter adapter;
    /**
     * Filter choices built in onCreate: index 0 is always the "show all" entry, followed by only
     * the entries that have elements.
     */
    private List<geo_community> communities;
    private List<lists_categories> categories;
    private List<lists_elements> elements;

    private lists list;
    private String title;
    /**
     * Long.MIN_VALUE means no community was passed or "show all" was chosen; 0 is the special
     * community built by createSpecialCommunity.
     */
    private long communityId;
    private long listId;
    /**
     * Position of the selected entry in categories when the list has categories, otherwise in
     * communities; 0 selects every element.
     */
    private int currentFilter;

    public static WMListFragment newInstance(String title, String subtitle, long listId) {
        WMListFragment fragment = new WMListFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(LIST, listId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the three-argument factory but opens the list already filtered to one community,
     * which getChosenFilter turns into a preselected filter index.
     */
    public static WMListFragment newInstance(String title, String subtitle, long listId, long communityId) {
        WMListFragment fragment = new WMListFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(LIST, listId);
        bundle.putLong(COMMUNITY, communityId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        // Stays null when "show all" is selected, so the toolbar shows no subtitle.
        String subtitle = null;

        if (currentFilter != 0) {
            if (hasCategories()) {
                lists_categories category = categories.get(currentFilter);
                subtitle = category.getName();
            } else {
                // A selected community that is not found by id can still be the special entry:
                // with communityId 0 and a null lookup, the name becomes the "show special"
                // string; any other unknown id leaves the subtitle null.
                geo_community community = CustomMObjects.getCommunity(communityId);
                if (community != null) {
                    subtitle = community.getName();
                } else {
                    community = createSpecialCommunity();
                    if (communityId == community.getId()) {
                        subtitle = community.getName();
                    }
                }
            }
        }
        return subtitle;
    }

    /**
     * Returns the names in the same order as categories, so the dialog position chosen by the user
     * indexes categories directly.
     */
    private String[] getCategoryNames() {
        String[] results = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            results[i] = categories.get(i).getName();
        }

        return results;
    }

    /**
     * Drops sorted categories that hold no elements of this list, then puts the "show all" entry
     * first; a list without non-empty categories ends up with a size of 1, which hasCategories
     * treats as having none.
     */
    private List<lists_categories> getNonEmptyCategoryList() {
        List<lists_categories> categories = list.getSortedCategories();
        List<lists_categories> nonEmptyCategories = new ArrayList<>();

        for (lists_categories category : categories) {
            if (CustomMObjects.getListElements(list.getId(), category.getId()).size() > 0) {
                nonEmptyCategories.add(category);
            }
        }

        nonEmptyCategories.add(0, createAllCategoriesFilter());
        return nonEmptyCategories;
    }

    /**
     * Order is "show all", then the special community with id 0 if elements are stored under
     * community 0, then every stored community that has elements for this list; the dialog
     * positions map onto this order.
     */
    private List<geo_community> getNonEmptyCommunityList() {
        List<geo_community> communities = CustomMObjects.getAllCommunities();
        List<geo_community> nonEmptyCommunities = new ArrayList<>();

        nonEmptyCommunities.add(createAllCommunitiesFilter());

        if (CustomMObjects.getCommunityListElements(listId, 0L).size() > 0) {
            nonEmptyCommunities.add(createSpecialCommunity());
        }

        for (geo_community community : communities) {
            if (CustomMObjects.getCommunityListElements(listId, community.getId()).size() > 0) {
                nonEmptyCommunities.add(community);
            }
        }

        return nonEmptyCommunities;
    }

    private String[] getNonEmptyCommunityNames() {
        String[] results = new String[communities.size()];
        for (int i = 0; i < communities.size(); i++) {
            results[i] = communities.get(i).getName();
        }

        return results;
    }

    private lists_categories createAllCategoriesFilter() {
        // Long.MIN_VALUE is the id of the "show all" entry, matching the "no community" value used
        // in communityId.
        lists_categories category = new lists_categories(Long.MIN_VALUE);
        category.setName(getString(R.string.filter_show_all));

        return category;
    }

    private geo_community createAllCommunitiesFilter() {
        geo_community community = new geo_community(Long.MIN_VALUE);
        community.setName(getString(R.string.filter_show_all));

        return community;
    }

    private geo_community createSpecialCommunity() {
        // Elements stored under community id 0 are grouped under this entry.
        geo_community community = new geo_community((long) 0);
        community.setName(getString(R.string.filter_show_special));

        return community;
    }

    public WMListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to null or Long.MIN_VALUE, so a fragment made by the
        // three-argument factory gets communityId Long.MIN_VALUE.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            listId = getArguments().getLong(LIST, Long.MIN_VALUE);
            communityId = getArguments().getLong(COMMUNITY, Long.MIN_VALUE);
        }

        // The list must be loaded before the category filter is built, because
        // getNonEmptyCategoryList reads list.getSortedCategories().
        list = CustomMObjects.getList(listId);
        communities = getNonEmptyCommunityList();
        categories = getNonEmptyCategoryList();

        // Retaining the instance keeps the filter lists and currentFilter across configuration
        // changes instead of rebuilding them from the arguments.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        SOAnalyticsHelper.sendEvent(getActivity(), "listelement_list_open");
    }

    @Override
    public void onResume() {
        super.onResume();

        SOAnalyticsHelper.sendScreenName(getActivity(), "List");

        // For lists whose voting value is 2, the adapter is redrawn on each resume before the
        // network request finishes.
        if (list.getVoting() == 2) {
            adapter.notifyDataSetChanged();
        }

        requestElements();
    }

    private void requestElements() {
        // The callback ignores the list it receives and instead clears the cached elements of the
        // list entity, then reads the store again through the same filter rules as
        // refreshViewsFor.
        MListsElementsCallback callback = new MListsElementsCallback<MListsElements>() {
            @Override
            protected String getListType() {
                return list.getType();
            }

            @Override
            protected void onListReceived(boolean isSorted, List<lists_elements> list) {
                // The parameter named list hides the field, so the list entity is reached through
                // WMListFragment.this.
                WMListFragment.this.list.resetLists_elementsList();
                if (currentFilter == 0) {
                    elements = CustomMObjects.getList(listId).getTypeSorted();
                } else if (hasCategories()) {
                    lists_categories category = categories.get(currentFilter);
                    elements = sort(CustomMObjects.getListElements(WMListFragment.this.list.getId(), category.getId()));
                } else {
                    elements = sort(CustomMObjects.getCommunityListElements(WMListFragment.this.list.getId(), communityId));
                }
                setData(elements);

                adapter.notifyDataSetChanged();
            }

            @Override
            protected boolean sortResults() {
                // No sorting by the callback; results are ordered here by getTypeSorted or sort.
                return false;
            }
        };

        MClient.get().getElements(listId, callback);
    }

    /**
     * Redraws the rows after a login, since adapter output may depend on the login state.
     */
    public void onEvent(LoginEvent e) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks the view tree depth first and tints every background, text, compound drawable and
     * image drawable with the given colour; EditText hints are cleared along the way. A null view
     * ends the recursion.
     */
    private void changeSearchViewColor(View view, int color) {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (view instanceof TextView) {

                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    editText.setHint("");
                }

                ((TextView) view).setTextColor(color);
                Drawable[] drawables = ((TextView) view).getCompoundDrawables();
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }

            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    changeSearchViewColor(group.getChildAt(i), color);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch each time invalidateOptionsMenu runs after a filter
        // change.
        menu.clear();

        // Search is only offered above 10 elements; elements is first set in setupList, so this
        // needs onCreateView to have run.
        if (elements.size() > 10) {
            addSearchView(menu);
        }

        // Picks which pair of item ids to use; onOptionsItemSelected tests the same condition to
        // match them.
        boolean isNested = communityId == Long.MIN_VALUE;

        if (hasCategories()) {
            SOToolbarMenuHelper.addMenu(menu, getContext(),
                    isNested ? TOOLBAR_NESTED_CATEGORY : TOOLBAR_FILTER_CATEGORY,
                    R.string.toolbar_action_filter, SOFont.Icon.sod_filter);
        } else if (list.isNewsType() && communities.size() > 2) {
            SOToolbarMenuHelper.addMenu(menu, getContext(),
                    isNested ? TOOLBAR_NESTED_COMMUNITY : TOOLBAR_FILTER_COMMUNITY,
                    R.string.toolbar_action_filter, SOFont.Icon.sod_filter);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean hasCategories() {
        // Size 1 means only the "show all" entry, so a list needs at least one non-empty category.
        return categories.size() > 1;
    }

    private void addSearchView(Menu menu) {
        MenuItem item = menu.add(getString(R.string.toolbar_action_search));
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        // SearchViewCompat.newSearchView returns null on platforms without SearchView;
        // changeSearchViewColor accepts null and the listener is only attached when a view exists.
        searchView = (SearchView) SearchViewCompat.newSearchView(getContext());

        // The toolbar colour is chosen by whether the toolbar is transparent, so the search field
        // stays readable on either background.
        int color = getResources().getColor(isToolbarTransparent()
                        ? R.color.toolbar_text_special
                        : R.color.toolbar_text_default);
        changeSearchViewColor(searchView, color);

        if (searchView != null) {
            SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText != null) {
                        // Each keystroke runs the adapter filter, which narrows the rows currently
                        // set by setData.
                        adapter.getFilter().filter(newText);
                    }
                    return true;
                }
            });
            MenuItemCompat.setActionView(item, searchView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        // When "show all" is picked in the community dialog, refreshViewsFor sets communityId to
        // Long.MIN_VALUE, so the menu is rebuilt with the NESTED ids; both pairs open the same
        // dialog.
        boolean isNested = communityId == Long.MIN_VALUE;

        if (isNested) {
            if (item.getItemId() == TOOLBAR_NESTED_CATEGORY) {
                success = true;
                launchChooserDialog(true);
            } else if (item.getItemId() == TOOLBAR_NESTED_COMMUNITY) {
                success = true;
                launchChooserDialog(false);
            }
        } else {
            if (item.getItemId() == TOOLBAR_FILTER_CATEGORY) {
                success = true;
                launchChooserDialog(true);
            } else if (item.getItemId() == TOOLBAR_FILTER_COMMUNITY) {
                success = true;
                launchChooserDialog(false);
            }
        }

        if (success) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The parameter chooses which names to show: true for categories, false for communities.
     */
    private void launchChooserDialog(final boolean categories) {
        if (getActivity() != null) {

            new MaterialDialog.Builder(this.getActivity())
                    .title(R.string.dialog_filter_title)
                    .items(categories ? getCategoryNames() : getNonEmptyCommunityNames())
                    .itemsCallbackSingleChoice(currentFilter, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            currentFilter = which;
                            refreshViewsFor(categories, currentFilter);
                            return true; // allow selection
                        }
                    })
                    .positiveText(R.string.dialog_filter_confirm)
                    .show();
        }
    }

    private boolean showDate() {
        return list.isNewsType();
    }

    /**
     * Orders elements with the same type-based sort used for the whole list.
     */
    private List<lists_elements> sort(List<lists_elements> list) {
        return lists.getTypeSorted(list, this.list.getType());
    }

    /**
     * pos is a position in categories when categories is true, otherwise in communities.
     */
    private void refreshViewsFor(boolean categories, int pos) {
        // update community id
        if (!categories) {
            // Updated first because the community branch below queries by communityId; for example
            // pos 2 in [all, special, community 7] sets communityId to 7.
            communityId = communities.get(pos).getId();
        }

        // filter elements
        if (pos == 0) {
            // show all
            elements = CustomMObjects.getList(listId).getTypeSorted();
            setToolbar(list.getName(), null);
        } else if (categories) {
            // filter by category
            lists_categories category = this.categories.get(pos);
            elements = sort(CustomMObjects.getListElements(list.getId(), category.getId()));
            setToolbar(list.getName(), category.getName());
        } else {
            // filter by community
            elements = sort(CustomMObjects.getCommunityListElements(list.getId(), communityId));
            setToolbar(list.getName(), communities.get(pos).getName());
        }

        // Rebuilding the menu switches the filter item between the FILTER and NESTED ids to match
        // the new communityId.
        if (getActivity() != null) {
           getActivity().invalidateOptionsMenu();
        }
        setData(elements);
        adapter.notifyDataSetChanged();
    }

    public void setToolbar(String title, String subtitle) {
        // Assumes the hosting context is a MainActivity; the title is written with different
        // actionBarText flags than the subtitle.
        ActionBar ab = ((MainActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));
            if (subtitle == null) {
                ab.setSubtitle(null);
            } else {
                ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
            }
        }
    }

    /**
     * The placeholder check must follow the adapter update so it sees the new count.
     */
    private void setData(List<lists_elements> elements) {
        adapter.setData(elements);
        refreshPlaceholder();
    }

    // region UI init
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_list, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        placeholder = (TextView) view.findViewById(R.id.placeholder);
    }

    private void setupViews() {
        // currentFilter must be set before setupList, because getCurrentCommunityId reads it to
        // pick the community to show.
        currentFilter = getChosenFilter();

        setupList();
    }

    private void setupList() {
        // Lists that ask for no padding get edge-to-edge rows with a coloured divider.
        if (list.shouldRemovePadding()) {
            ColorDrawable div = new ColorDrawable(getResources().getColor(R.color.listview_divider));
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(div);
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider));
        }

        // The adapter class follows the list type: contact and percentage lists have their own
        // adapters, all others use the base adapter.
        if (list.isContactType()) {
            adapter = new ListElementsContactsAdapter(getActivity(), list, this);
        } else if (list.isPercentType()) {
            adapter = new ListElementsPercentageAdapter(getActivity(), list, this);
        } else {
            adapter = new ListElementsBaseAdapter(getActivity(), list, this);
        }

        // Without a community the whole sorted list is shown; otherwise only elements of the
        // community preselected by getChosenFilter.
        if (communityId == Long.MIN_VALUE)
            elements = CustomMObjects.getList(listId).getTypeSorted();
        else {
            elements = sort(CustomMObjects.getCommunityListElements(listId, getCurrentCommunityId()));
        }

        setData(elements);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void showPlaceholder(boolean visible) {
        if (placeholder != null) {
            placeholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Update the visibility of the placeholder based on how many items we have in the adapter.
     */
    private void refreshPlaceholder() {
        // The placeholder shows only when the adapter has no rows.
        showPlaceholder(adapter.getCount() == 0);
    }

    /**
     * Finds the index to mark by default in filtering menu, based on the community passed in the arguments.
     *
     * @return index of that community for community news (0 if not found), else the current filter
     */
    private int getChosenFilter() {
        // The index is searched in communities, so it only applies to news lists without
        // categories opened with a community. If nothing matches, 0 ("show all") is preselected.
        if (list.isNewsType() && communityId != Long.MIN_VALUE && !hasCategories()) {
            for (geo_community community : communities) {
                if (community.getId() == communityId) {
                    // Returns the position in communities, which is also the dialog position for
                    // that community.
                    return communities.indexOf(community);
                }
            }
            return 0;
        }
        // default for every other type
        return currentFilter;
    }
    // endregion

    private long getCurrentCategoryId() {
        // Returns Long.MIN_VALUE while "show all" is selected, since index 0 holds that entry.
        return categories.get(currentFilter).getId();
    }

    private long getCurrentCommunityId() {
        // Uses the same currentFilter index as getCurrentCategoryId, so it is only meaningful when
        // the filter was chosen among communities.
        return communities.get(currentFilter).getId();
    }

    @Override
    public void onVoteClicked(lists_elements listElement) {
        // if contact type then no voting
        if (list.isContactType()) {
            // Votes open the element view with the id of the active category, or of the active
            // community when the list has no categories.
            return;
        }

        ((BaseActivity) getActivity()).setupListElementView(listElement.getLists().getId(),
                listElement.getId(),
                hasCategories() ? getCurrentCategoryId() : getCurrentCommunityId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not list elements are ignored.
        if (adapter.getItem(position) instanceof lists_elements) {
            if (list.isContactType()) {
                return;
            }

            lists_elements listElement = (lists_elements) adapter.getItem(position);
            if (list.isGalleryType()) {
                // A gallery element needs a non-empty image and an attached activity before the
                // gallery can open.
                if (listElement == null || listElement.getImage().length() == 0 || getActivity() == null) {
                    return;
                }
                SOGalleryActivity.start(getActivity(),
                        listElement.getName(), listElement.getImageUrl());
            } else {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setupListElementView(
                            list.getId(),
                            listElement.getId(),
                            hasCategories()
                                    ? getCurrentCategoryId()
                                    : getCurrentCommunityId());
                }
            }
            // Clears the search text and submits it so the adapter filter is reset to show all
            // rows on return.
            if (searchView != null) {
                searchView.setQuery("", true);
            }
        }
    }
}
