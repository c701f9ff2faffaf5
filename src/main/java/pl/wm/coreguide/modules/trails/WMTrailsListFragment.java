/*
 * Shows trails in a drawer fragment list. The factory methods store a title, a subtitle and
 * optional type ids as arguments. onCreate reads them and loads the matching valid trails once,
 * and onCreateView inflates the layout, binds the ListView and hands the loaded trails to a
 * TrailsAdapter. Tapping a row asks the host activity to show that trail's points, and tapping a
 * row's link opens the trail's web address.
 */
package pl.wm.coreguide.modules.trails;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.database.trails;
import pl.wm.mobilneapi.data.MObjects;

public class WMTrailsListFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener, TrailsAdapter.OnLinkClickListener {

    public static final String TAG = "WMTrailsListFragment";

    public static final String TITLE = "WMTrailsListFragment.TITLE";
    public static final String SUBTITLE = "WMTrailsListFragment.SUBTITLE";
    public static final String TYPE = "WMTrailsListFragment.TYPE";

    protected ListView listView;

    private TrailsAdapter<trails> adapter;

    private String title;
    private String subtitle;
    private long[] typeIds;

    private List<trails> elements = new ArrayList<>();

    /**
     * Without type ids the list covers all valid trails and the link rows stay hidden.
     */
    public static WMTrailsListFragment newInstance(String title, String subtitle) {

        WMTrailsListFragment result = new WMTrailsListFragment();

        Bundle bundle = new Bundle(2);

        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);

        result.setArguments(bundle);

        return result;
    }

    public static WMTrailsListFragment newInstance(String title, String subtitle, long[] typeIds) {

        WMTrailsListFragment result = new WMTrailsListFragment();

        Bundle bundle = new Bundle(3);

        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLongArray(TYPE, typeIds);

        result.setArguments(bundle);

        return result;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            typeIds = getArguments().getLongArray(TYPE);
        }

        // Runs before onCreateView, so elements is filled by the time setupViews gives it to the
        // adapter. typeIds is still null when no arguments were set.
        elements.addAll(getTrails(typeIds));

        SOAnalyticsHelper.sendEvent(getActivity(), "trail_list_open");
    }

    /**
     * A non-empty id array joins each type's trails in array order, so a repeated id repeats its
     * trails. A null or empty array loads all valid trails.
     */
    protected List<trails> getTrails(long[] typeIds) {
        List<trails> list;

        if (typeIds != null && typeIds.length > 0) {
            list = new ArrayList<>();

            for (long id : typeIds) {
                list.addAll(MObjects.getAllValidTrailsByType(false, id));
            }
        } else {
            list = MObjects.getAllValidTrails(false);
        }

        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutRes(), container, false);

        bind(view);
        setupViews();

        return view;
    }

    protected int getLayoutRes() {
        return R.layout.fragment_wm_list;
    }

    /**
     * Overrides must set listView, because setupViews uses it right after.
     */
    protected void bind(View view) {
        listView = (ListView) view.findViewById(R.id.list);
    }

    protected void setupViews() {
        // Links are shown only for lists filtered by type.
        boolean hasTypes = typeIds != null && typeIds.length > 0;

        adapter = new TrailsAdapter<>(getActivity(), this, hasTypes);
        adapter.setData(elements);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (adapter.getItem(position) instanceof trails) {
            Activity activity = getActivity();

            // The host activity must be a BaseActivity; it receives the trail's name and id to
            // open that trail's points view.
            if (activity != null) {
                trails element = (trails) adapter.getItem(position);

                ((BaseActivity) activity).setupTrailPointsView(element.getName(), element.getId());
            }
        }
    }

    @Override
    public void onLinkClicked(trails trail) {
        // Opens the trail's web address through SOHelper in the current activity.
        SOHelper.openURL(getActivity(), trail.getWww());
    }
}
