/*
 * Lists events, optionally narrowed to one community, and lets the user switch communities through
 * a toolbar filter dialog. The filter options live in communities. Index 0 is always a synthetic
 * "show all" entry built with Long.MIN_VALUE, the value communityId holds when no community was
 * passed. A synthetic "special" entry built with 0 follows when events exist for community 0, then
 * each real community that has at least one event. currentFilter is an index into that list and
 * communityId the matching id. getChosenFilter maps the id to an index, and refreshViewsFor maps
 * an index back, reloading the items and the toolbar subtitle. Item taps go to BaseActivity, and
 * place taps open Google Maps.
 */
package pl.wm.coreguide.modules.events;

import static java.lang.Long.MIN_VALUE;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.events;
import pl.wm.database.geo_community;
import pl.wm.mobilneapi.ui.controllers.fragments.AbstractEventsFragment;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnViewHolderClicked;

public class WMEventsListFragment extends AbstractEventsFragment implements OnViewHolderClicked<events>, DrawerFragmentInterface, EventAdapter.OnLocationClicked {

    /* constants */

    public static final String TAG = "WMEventsListFragment";

    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String COMMUNITY = TAG + ".COMMUNITY";

    /**
     * Menu item id of the filter action; it only has to differ from the other item ids in this
     * menu.
     */
    private static final int TOOLBAR_FILTER_COMMUNITY = 303;

    /* views */

    private RecyclerView recyclerView;
    private TextView placeholder;

    /* params */

    private String title;
    private String subtitle;
    /**
     * Long.MIN_VALUE means no community, so setupEvents falls back to the superclass list; 0
     * selects the special group.
     */
    private long communityId;

    private List<geo_community> communities;
    private geo_community allCommunity;
    private geo_community specialCommunity;
    /**
     * Index into communities; 0 is the "show all" entry.
     */
    private int currentFilter;

    /* Fragment accessors */

    public WMEventsListFragment() {
        super();
    }

    /**
     * Without COMMUNITY, onCreate sets communityId to Long.MIN_VALUE, so every event is listed.
     */
    public static WMEventsListFragment newInstance(String title, String subtitle) {
        WMEventsListFragment result = new WMEventsListFragment();

        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        result.setArguments(args);

        return result;
    }

    public static WMEventsListFragment newInstance(String title, String subtitle, long communityId) {
        WMEventsListFragment result = new WMEventsListFragment();

        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(COMMUNITY, communityId);
        result.setArguments(args);

        return result;

    }

    /* public methods */

    @Override
    public void onBackOnScreen() {
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The subtitle is read from communities at currentFilter, so those two must stay in step; the
     * subtitle argument is not consulted here.
     */
    @Override
    public String getSubtitle() {
        // hide subtitle when showing all events
        return currentFilter == 0 ? null : communities.get(currentFilter).getName();
    }

    @Override
    protected List<events> setupEvents() {
        // Any value other than Long.MIN_VALUE, including 0 for the special group, restricts the
        // list to that community's events.
        return communityId != MIN_VALUE ? CustomMObjects.getAllCommunityEvents(communityId) : super.setupEvents();
    }

    @Override
    protected void onEventsUpdated(List<events> eventsList) {
        // The passed list is ignored and reloaded through setupEvents, so an update never widens a
        // filtered view. For example, with communityId 5, only community 5's events remain.
        super.onEventsUpdated(setupEvents());

        if (isVisible()) {
            // Indices can shift when a community gains or loses events, so currentFilter is
            // recomputed from communityId after the list is rebuilt. A hidden fragment keeps its
            // old options until then.
            communities = getNonEmptyCommunityList();
            currentFilter = getChosenFilter();

            // rebuild the filter menu for the updated communities
            if (getActivity() != null) {
                // Triggers onCreateOptionsMenu again, so the filter item appears or disappears to
                // match the new community count.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /* Fragment methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            communityId = getArguments().getLong(COMMUNITY, MIN_VALUE);
        }
        // Both synthetic entries must exist before getNonEmptyCommunityList, which inserts them
        // into the list.
        allCommunity = createAllCommunity();
        specialCommunity = createSpecialCommunity();
        communities = getNonEmptyCommunityList();

        super.onCreate(savedInstanceState);

        // Subclasses can override showFilter to return false, which drops the options menu
        // entirely.
        setHasOptionsMenu(showFilter());

        SOAnalyticsHelper.sendEvent(getActivity(), "event_list_open");
    }

    protected boolean showFilter() {
        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        // The filter is offered only when there are at least two options, i.e. "show all" plus one
        // more.
        if (communities.size() > 1) {
            SOToolbarMenuHelper.addMenu(menu, getContext(), TOOLBAR_FILTER_COMMUNITY, R.string.toolbar_action_filter, SOFont.Icon.sod_filter);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case TOOLBAR_FILTER_COMMUNITY:
                launchChooserDialog();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void launchChooserDialog() {
        if (getActivity() != null) {
            // Names are listed in the order of communities with currentFilter preselected, so the
            // chosen index "which" maps straight back into communities; returning true accepts the
            // choice.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_filter_title)
                    .items(getNonEmptyCommunityNames())
                    .itemsCallbackSingleChoice(currentFilter, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            currentFilter = which;
                            refreshViewsFor(currentFilter);
                            return true;
                        }
                    })
                    .positiveText(R.string.dialog_filter_confirm)
                    .show();
        }
    }

    private void refreshViewsFor(int pos) {
        // Index 0 loads every event directly instead of querying by the synthetic entry's id.
        geo_community element = communities.get(pos);

        if (pos == 0) {
            setItems(CustomMObjects.getAllEvents());

        } else {
            setItems(CustomMObjects.getAllCommunityEvents(element.getId()));
        }

        // Storing the id keeps later updates (via setupEvents) and item taps on the chosen filter;
        // choosing "show all" stores allCommunity's id.
        communityId = communities.get(pos).getId();

        // update toolbar with new subtitle
        setToolbarTitle(getTitle(), getSubtitle());
    }

    /**
     * Rebuilt on every call, with one events query per community plus one for community 0, so its
     * cost grows with the number of communities.
     */
    private List<geo_community> getNonEmptyCommunityList() {
        List<geo_community> all = CustomMObjects.getAllCommunities();
        List<geo_community> nonEmpty = new ArrayList<>();

        nonEmpty.add(allCommunity);

        // Events with community id 0 form the special group.
        if (CustomMObjects.getAllCommunityEvents(0L).size() > 0) {
            nonEmpty.add(specialCommunity);
        }

        for (geo_community single : all) {
            if (CustomMObjects.getAllCommunityEvents(single.getId()).size() > 0) {
                nonEmpty.add(single);
            }
        }

        return nonEmpty;
    }

    /**
     * The names follow the order of communities, so dialog indices match list indices.
     */
    private String[] getNonEmptyCommunityNames() {
        String[] result = new String[communities.size()];
        for (int i = 0; i < communities.size(); i++) {
            result[i] = communities.get(i).getName();
        }

        return result;
    }

    private geo_community createAllCommunity() {
        geo_community result = new geo_community(MIN_VALUE);
        result.setName(getString(R.string.filter_show_all));
        return result;
    }

    private geo_community createSpecialCommunity() {
        geo_community result = new geo_community(0L);
        result.setName(getString(R.string.filter_show_special));
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        SOAnalyticsHelper.sendScreenName(getActivity(), "Event mainMenuList");
    }

    @Override
    protected void setItems(List<events> items) {
        super.setItems(items);
        refreshPlaceholder();
    }

    /**
     * placeholder is null until onCreateView binds it, and setItems may run before that, hence the
     * check.
     */
    private void showPlaceholder(boolean visible) {
        if (placeholder != null) {
            placeholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshPlaceholder() {
        // itemsList is the superclass's current list; the placeholder shows only when it is empty.
        showPlaceholder(itemsList.size() == 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_events_list, container, false);

        bind(view);

        // Derives the index once the view exists; for example, if communityId 7 sits at position
        // 3, currentFilter becomes 3.
        currentFilter = getChosenFilter();
        refreshPlaceholder();
        return view;
    }

    private void bind(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        placeholder = (TextView) view.findViewById(R.id.placeholder);
    }

    /**
     * Falls back to 0 ("show all") when communityId is not in the list, such as a community with
     * no events.
     */
    private int getChosenFilter() {
        int result = 0;
        for (geo_community single : communities) {
            if (single.getId() == communityId) {
                result = communities.indexOf(single);
                break;
            }
        }

        return result;
    }

    /* implementation of AbstractEventsFragment */

    @Override
    protected RecyclerView.Adapter setupAdapter() {
        // Passing this twice wires both the location callback and the item-click callback to this
        // fragment.
        EventAdapter eventAdapter = new EventAdapter(itemsList, this);
        eventAdapter.setOnViewHolderClicked(this);
        return eventAdapter;
    }

    @Override
    protected RecyclerView recyclerView() {
        return recyclerView;
    }

    @Nullable
    @Override
    protected RecyclerView.ItemDecoration setupItemDecorator() {
        return null;
    }

    /* implementation of OnViewHolderClicked */

    @Override
    public void onItemClicked(int position, events item, View view) {
        // The host must be a BaseActivity; the cast throws ClassCastException for any other host.
        // The current communityId is passed along with the title and event id.
        Activity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).setupEventView(getTitle(), item.getId(), communityId);
        }
    }

    /* implementation of DrawerFragmentInterface */

    @Override
    public void displayToolbarMode() {
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.BURGER;
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        // Assumes the context is an AppCompatActivity; a null title or subtitle clears the field
        // instead of styling text.
        ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            if (title == null) {
                ab.setTitle(null);
            } else {
                ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));
            }

            if (subtitle == null) {
                ab.setSubtitle(null);
            } else {
                ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
            }
        }
    }

    @Override
    public void registerBackPressListener() {
        // Listeners are registered only with a BaseActivity host; other hosts are skipped
        // silently.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.registerBackPressListener(this);
        }
    }

    @Override
    public void unregisterBackPressListener() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.unregisterBackPressListener(this);
        }
    }

    /* EventAdapter.OnLocationClicked */

    @Override
    public void onLocationClicked(String placeName) {
        if (placeName != null) {
            // A geo URI with 0,0 and a q parameter asks the maps app to search for the encoded
            // place name.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(placeName));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the Google Maps app, which must be installed for startActivity
            // to find a handler.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregistration in onStop, so the back-press listener is active only while
        // the fragment is started.
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackPressListener();
    }
}
