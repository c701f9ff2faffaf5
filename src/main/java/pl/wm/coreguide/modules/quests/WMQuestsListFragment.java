/*
 * Shows the quest list on a drawer screen and hands the tapped quest to the host activity's map
 * view. onCreate reads the title, subtitle and tester flag from the arguments, injects
 * QuestHelper, loads the quests for that mode and gives them to a QuestsAdapter, which
 * onCreateView then attaches to the ListView. In tester mode a toolbar item flips launchAsTest.
 * That flag changes both the toolbar title and the flag passed along with the chosen quest.
 * Injection has to happen before questHelper.init, and the adapter has to exist before setupViews
 * attaches it.
 */
package pl.wm.coreguide.modules.quests;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import javax.inject.Inject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.database.quests;
import pl.wm.mobilneapi.data.MObjects;

public class WMQuestsListFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = WMQuestsListFragment.class.getSimpleName();
    /**
     * Argument keys carry the simple class name as a prefix so they stay distinct from keys used
     * by other classes.
     */
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String TESTER_MODE = TAG + ".TESTER_MODE";

    private static final String TEST_MODE_TITLE = "TEST MODE";
    private static final String LIVE_MODE_TITLE = "LIVE MODE";
    /**
     * Item id used both by SOToolbarMenuHelper.addMenu and by the check in onOptionsItemSelected,
     * so both sides must use this same value.
     */
    private static final int TOOLBAR_LAUNCH_MODE = 153;

    private String title;
    private String subtitle;
    private boolean testerMode;
    /**
     * Starts false and is flipped only by the toolbar item. It is read by getTitle, by the menu
     * label and by onItemClick.
     */
    private boolean launchAsTest;

    @Inject protected QuestHelper questHelper;

    private List<quests> elements;
    private QuestsAdapter<quests> adapter;

    protected ListView listView;

    public static WMQuestsListFragment newInstance(String title, String subtitle, boolean testerMode) {
        WMQuestsListFragment result = new WMQuestsListFragment();
        final Bundle bundle = new Bundle(3);
        bundle.putString(WMQuestsListFragment.TITLE, title);
        bundle.putString(WMQuestsListFragment.SUBTITLE, subtitle);
        bundle.putBoolean(WMQuestsListFragment.TESTER_MODE, testerMode);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the questHelper.init call below, because the field stays null until
        // injection fills it.
        injectComponent();

        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            testerMode = getArguments().getBoolean(TESTER_MODE, false);
        }

        // The list is loaded once per fragment creation. Later refreshes only redraw these same
        // elements.
        elements = MObjects.getAllQuests(testerMode);

        // The helper gets the same mode as the list before the adapter receives it.
        questHelper.init(getContext(), testerMode);
        adapter = new QuestsAdapter<>(getActivity(), questHelper);
        adapter.setData(elements);

        // The menu exists only in tester mode. Otherwise launchAsTest can never change, and
        // getTitle returns the argument title.
        if (testerMode) {
            setHasOptionsMenu(true);
        }

        SOAnalyticsHelper.sendEvent(getActivity(), "quest_list_open");
    }

    private void injectComponent() {
        SOApplication.get(getActivity())
                .getQuestComponent()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_quests_list, container, false);
        bind(view);
        setupViews();
        return view;
    }

    protected void bind(View view) {
        listView = (ListView) view.findViewById(R.id.list);
    }

    protected void setupViews() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();
        // Redraws the rows from the same list without fetching the quests again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops repeated invalidations from stacking duplicate toggle items.
        menu.clear();
        // The label names the mode the toggle switches to. While launchAsTest is false the item
        // reads "TEST MODE".
        SOToolbarMenuHelper.addMenu(menu, TOOLBAR_LAUNCH_MODE, launchAsTest ? LIVE_MODE_TITLE : TEST_MODE_TITLE);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();

        if (id == TOOLBAR_LAUNCH_MODE) {
            // After the flip, the title is refreshed and the menu is invalidated so
            // onCreateOptionsMenu rebuilds it with the opposite label.
            launchAsTest = !launchAsTest;

            setToolbarTitle(getTitle(), getSubtitle());

            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instanceof check also rejects null items before the cast.
        if (adapter.getItem(position) instanceof quests) {
            Activity activity = getActivity();
            quests element = (quests) adapter.getItem(position);
            if (activity != null && element != null) {
                // Drops the adapter's cached entry for this row before opening it. The host
                // activity must be a BaseActivity, or the cast that follows throws
                // ClassCastException.
                adapter.clearCache(position);
                ((BaseActivity) activity).setupQuestMapView(element, launchAsTest);
            }
        }
    }

    @Override
    public String getTitle() {
        // In tester mode the title shows the current mode, which is the opposite of the menu
        // label. For example, with launchAsTest false the title is "LIVE MODE" and the item reads
        // "TEST MODE". Outside tester mode the argument title is returned.
        return testerMode ? (launchAsTest ? TEST_MODE_TITLE : LIVE_MODE_TITLE) : title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
