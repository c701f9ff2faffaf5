/*
 * Shows a leaderboard passed in as JSON text, with a title and subtitle also taken from the
 * arguments. onCreate reads the arguments and creates the HighScoreAdapter before any view exists.
 * onCreateView attaches the adapter to the RecyclerView and, when JSON is present, parses it into
 * standings and gives the full list to the adapter, which marks the signed-in user's row.
 */
package pl.wm.coreguide.modules.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;

public class WMHighScoresFragment extends SODrawerBaseFragment {
    public static final String TAG = WMHighScoresFragment.class.getSimpleName();

    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String JSON = TAG + ".JSON";

    private HighScoreAdapter bestResultsAdapter;

    private String title;
    private String subtitle;
    private String json;

    private RecyclerView highScoreRecyclerView;

    /**
     * The arguments bundle keeps the title, subtitle and standings JSON across fragment
     * recreation; onCreate reads them back.
     */
    public static WMHighScoresFragment newInstance(String title, String subtitle, String json) {
        final WMHighScoresFragment result = new WMHighScoresFragment();

        final Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putString(JSON, json);

        result.setArguments(bundle);

        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            json = getArguments().getString(JSON, null);
        }
        // Created before the view exists, so setupViews can attach it straight away.
        bestResultsAdapter = new HighScoreAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_high_scores, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View v) {
        highScoreRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_high_score);
    }

    private void setupViews() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        highScoreRecyclerView.setLayoutManager(manager);
        highScoreRecyclerView.setAdapter(bestResultsAdapter);

        // Without JSON, the list keeps whatever rows the adapter already holds, which for a new
        // adapter means none.
        if(json != null) {

            Gson gson = new Gson();

            // The TypeToken keeps the generic element type that Gson needs to build Standing
            // objects rather than plain maps.
            Type listType = new TypeToken<List<MQuestsSummary.Standing>>() {
            }.getType();

            List<MQuestsSummary.Standing> standings  = gson.fromJson(json, listType);

            setupHighScoresView(standings);
        }
    }

    private void setupHighScoresView(List<MQuestsSummary.Standing> standings) {
        // An empty list is not passed on, so the adapter keeps its current rows.
        if (!standings.isEmpty()) {
            bestResultsAdapter.setData(standings);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Nullable
    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
