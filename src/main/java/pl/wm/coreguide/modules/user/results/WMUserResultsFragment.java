package pl.wm.coreguide.modules.user.results;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.database.quests;
import pl.wm.database.quests_points;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.managers.ProximityManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;

/**
 * Drawer screen that fetches the quests summary and stacks the result sections as child fragments
 * in layout_root, with separator lines between them.
 */
public class WMUserResultsFragment extends SODrawerBaseFragment {
    public static final String TAG = "WMUserResultsFragment";

    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";

    /**
     * MEMBER fields
     */
    private String title;
    private String subtitle;

    /**
     * VIEW VALUES and VIEW VALUES MANAGERS
     */

    /**
     * VIEWS
     */
    private LinearLayout rootLayout;
    private RelativeLayout progressLayout;

    /**
     * title and subtitle are read back in onCreate and returned to the drawer through getTitle and
     * getSubtitle. Either may be null.
     */
    public static WMUserResultsFragment newInstance(String title, String subtitle) {
        WMUserResultsFragment result = new WMUserResultsFragment();

        Bundle args = new Bundle(2);
        args.putString(WMUserResultsFragment.TITLE, title);
        args.putString(WMUserResultsFragment.SUBTITLE, subtitle);

        result.setArguments(args);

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
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wm_user_results, container, false);

        bind(view);

        setupViews();

        return view;
    }

    private void bind(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);

        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
    }

    private void setupViews() {
        // No request is made without a user, so the screen stays empty.
        if (UserPreferences.getInstance().hasUser()) {
            requestSummary();
        }
    }

    /**
     * The header comes first, so it replaces whatever is in layout_root: the sections restored with
     * a recreated view are dropped and each section is shown once.
     */
    public void addUserInfoFragment(MQuestsSummary.Stats stats) {
        FragmentManager fragmentManager = getChildFragmentManager();

        fragmentManager.beginTransaction()
                .replace(R.id.layout_root, UserInfoSubfragment.newInstance(stats))
                .commitAllowingStateLoss();

        fragmentManager.executePendingTransactions();
    }

    public void addUserBadgesFragment(List<MQuestsSummary.Stats.Badge> badgesList) {
        addFragment(UserBadgesSubfragment.newInstance(badgesList));
    }

    public void addHighScoresFragment(List<MQuestsSummary.Standing> standingsList) {
        addFragment(HighScoresSubfragment.newInstance(standingsList));
    }

    public void addSuggestedPointFragment(quests_points point) {
        addFragment(SuggestedPointSubfragment.newInstance(point.getId()));
    }

    /**
     * executePendingTransactions runs the add at once, so each section's view is in layout_root
     * before the next separator is inflated directly into it. Without it, separators and sections
     * would be appended out of order. State loss is allowed, as the summary may arrive while the
     * app is in the background; a recreated screen asks for it again.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();

        fragmentManager.beginTransaction()
                .add(R.id.layout_root, fragment)
                .commitAllowingStateLoss();

        fragmentManager.executePendingTransactions();
    }

    /**
     * LIFECYCLE CALLBACK END
     */
    private quests_points getSuggestedQuestPoint() {
        // Returns null when no priority quest has any points.
        quests_points result = null;

        List<quests> questsList = MObjects.getAllPriorityQuests();

        List<quests_points> questPointsList = new ArrayList<>();

        for (quests single : questsList) {
            questPointsList.addAll(single.getPointsList());
        }

        if (!questPointsList.isEmpty()) {
            LatLng location = ProximityManager.getCurentBestLocation();

            questPointsList = quests_points.sortByDistance(questPointsList, location);

            //get nearest unfinished quest point, or the nearest one if all are completed
            result = questPointsList.get(0);

            for (quests_points single : questPointsList) {
                if (!single.isCompleted()) {
                    result = single;

                    break;
                }
            }
        }

        return result;
    }

    private void requestSummary() {
        progressLayout.setVisibility(View.VISIBLE);

        // Both callbacks call getContext and touch the views, so they return at once when the
        // fragment is no longer attached by the time the response arrives.
        MConnection.get().getQuestsSummary(new MBaseCallback<MQuestsSummary>() {
            @Override
            protected void onMSuccess(MQuestsSummary questsSummary) {
                if (!isAdded()) return;

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Call order is display order: info, badges, suggested point, high scores. Each
                // optional section adds its own separator first, so no line is left dangling.
                addUserInfoFragment(questsSummary.stats);

                addSeparatorLine(inflater);

                addUserBadgesFragment(questsSummary.stats.badgesList);

                //get suggested quests point
                quests_points suggestedQuestPoint = getSuggestedQuestPoint();

                if (suggestedQuestPoint != null) {
                    addSeparatorLine(inflater);

                    addSuggestedPointFragment(suggestedQuestPoint);
                }

                // A successful summary must carry a non-null standingsList, or isEmpty throws.
                if (!questsSummary.standingsList.isEmpty()) {
                    addSeparatorLine(inflater);

                    addHighScoresFragment(questsSummary.standingsList);
                }

                // The progress layout is hidden only after every section has been added.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onMError(String error) {
                // On error there are no stats or badges. The header shows dashes, and only the
                // suggested point, which comes from local data, may follow.
                if (!isAdded()) return;

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                addUserInfoFragment(null);

                //get suggested quests point
                quests_points suggestedQuestPoint = getSuggestedQuestPoint();

                if (suggestedQuestPoint != null) {
                    addSeparatorLine(inflater);

                    addSuggestedPointFragment(suggestedQuestPoint);
                }

                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void addSeparatorLine(LayoutInflater inflater) {
        inflater.inflate(R.layout.view_user_results_separator, rootLayout, true);
    }

    /**
     * Navigation Drawer implementation
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
