/*
 * Shows a short preview of the quest standings for the signed-in user and opens the full list when
 * tapped. newInstance turns the standings into a JSON string stored in the fragment arguments.
 * onCreate decodes that string back into standingsList and creates the HighScoreAdapter.
 * onCreateView then binds the views and hands the adapter at most three entries. The adapter is
 * built in onCreate, which the fragment lifecycle runs before onCreateView.
 */
package pl.wm.coreguide.modules.user.results;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.modules.user.HighScoreAdapter;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class HighScoresSubfragment extends ContextFragment {
    public static final String TAG = "HighScoresSubfragment";

    /**
     * Argument key, prefixed with TAG the same way the other results subfragments build theirs.
     */
    public static final String STANDINGS = TAG + ".STANDINGS";

    /**
     * MEMBER fields
     */
    private String json;
    /**
     * Empty rather than null when no argument was stored, because getStandingsFromJson returns a
     * new list for a null string.
     */
    private List<MQuestsSummary.Standing> standingsList;

    /**
     * VIEW VALUES and VIEW VALUES MANAGERS
     */
    private HighScoreAdapter bestResultsAdapter;

    /**
     * VIEWS
     */
    private MaterialRippleLayout highScoresLayout;
    private RecyclerView highScoreRecyclerView;

    public static HighScoresSubfragment newInstance(List<MQuestsSummary.Standing> standingList) {
        HighScoresSubfragment result = new HighScoresSubfragment();

        Bundle args = new Bundle(1);
        // The list travels as a JSON string so it fits in a Bundle, and Android restores it when
        // it rebuilds the fragment from its arguments.
        args.putString(STANDINGS, getJsonFromStandings(standingList));

        result.setArguments(args);

        return result;
    }

    private static String getJsonFromStandings(List<MQuestsSummary.Standing> standingList) {
        String result;

        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop;
        // on decode Gson needs it to build Standing objects instead of generic maps.
        Type type = new TypeToken<List<MQuestsSummary.Standing>>() {}.getType();

        result = gson.toJson(standingList, type);

        return result;
    }

    private static List<MQuestsSummary.Standing> getStandingsFromJson(String json) {
        List<MQuestsSummary.Standing> result;

        // A missing argument yields an empty list, so setupViews can call isEmpty without a null
        // check.
        if(json == null) {
            result = new ArrayList<>();
        }
        else {
            Gson gson = new Gson();

            Type type = new TypeToken<List<MQuestsSummary.Standing>>() {}.getType();

            result = gson.fromJson(json, type);
        }

        return result;
    }

    /**
     * METHODS
     */
    /**
     * LifecycleCallbacks
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getArguments is null if the fragment was built without newInstance; json then stays
            // null and the list ends up empty.
            json = getArguments().getString(STANDINGS, null);
        }

        standingsList = getStandingsFromJson(json);

        // Created here rather than in onCreateView, so the same adapter instance backs every view
        // this fragment instance creates.
        bestResultsAdapter = new HighScoreAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.subfragment_user_high_scores, container, false);

        bind(view);

        setupViews();

        return view;
    }

    private void bind(View view) {
        highScoresLayout = (MaterialRippleLayout) view.findViewById(R.id.layout_high_scores);
        highScoreRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_high_score);

        highScoresLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHighScoresClicked();
            }
        });
    }

    private void setupViews() {
        // Without a signed-in user the RecyclerView gets no layout manager or adapter and shows
        // nothing.
        if (UserPreferences.getInstance().hasUser()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            highScoreRecyclerView.setLayoutManager(layoutManager);
            highScoreRecyclerView.setAdapter(bestResultsAdapter);

            if(!standingsList.isEmpty()) {
                // The preview shows only the first rows: with 5 standings min(5, 3) gives 3, and
                // with 2 it gives 2. An empty list skips setData entirely.
                bestResultsAdapter.setData(standingsList, Math.min(standingsList.size(), 3));
            }
        }
    }

    /**
     * LIFECYCLE CALLBACK END
     */
    /**
     * Events
     */
    private void onHighScoresClicked() {
        Activity activity = getActivity();

        // The host must be a BaseActivity or the cast throws ClassCastException. The whole list is
        // re-encoded and passed on with the label, not just the three previewed rows.
        if((activity != null) && (standingsList != null)) {
            String json;

            Gson gson = new Gson();

            Type type = new TypeToken<List<MQuestsSummary.Standing>>() {}.getType();

            json = gson.toJson(standingsList, type);

            ((BaseActivity) activity).setupHighScoresView(getString(R.string.user_results_high_scores_label), json);
        }
    }
}
