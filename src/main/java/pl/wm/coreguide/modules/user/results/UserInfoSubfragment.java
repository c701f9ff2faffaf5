/*
 * Shows the header of the results screen: the signed-in user's picture and name, plus quest
 * progress and score taken from a Stats object. newInstance stores the Stats as JSON in the
 * arguments, and onCreate decodes it back. onCreateView binds the views and fills them, falling
 * back to dashes when no Stats is available. Tapping the picture asks the host BaseActivity to
 * open the user view.
 */
package pl.wm.coreguide.modules.user.results;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class UserInfoSubfragment extends ContextFragment {
    public static final String TAG = "UserInfoSubfragment";

    public static final String STATS = TAG + ".STATS";

    /**
     * MEMBER fields
     */
    private String json;
    /**
     * Null when no argument was stored or when the stored JSON decodes to null; setupViews then
     * shows dashes instead of counts.
     */
    private MQuestsSummary.Stats stats;

    /**
     * VIEW VALUES and VIEW VALUES MANAGERS
     */

    /**
     * VIEWS
     */
    private TextView questProgressPercentageTextView;
    private ImageView userImageView;
    private TextView userNameTextView;
    private TextView userPlaceTextView;
    private TextView questProgressTextView;
    private TextView questScorePercentageTextView;
    private TextView questScoreTextView;

    public static UserInfoSubfragment newInstance(MQuestsSummary.Stats stats) {
        UserInfoSubfragment result = new UserInfoSubfragment();

        Bundle args = new Bundle(1);
        // Stats is kept as JSON so the Bundle can hold it and Android can restore it along with
        // the fragment.
        args.putString(STATS, getJsonFromStats(stats));

        result.setArguments(args);

        return result;
    }

    public UserInfoSubfragment() {
        // Required empty public constructor
    }

    /**
     * METHODS
     */
    private static String getJsonFromStats(MQuestsSummary.Stats stats) {
        String result;

        Gson gson = new Gson();

        Type type = new TypeToken<MQuestsSummary.Stats>() {}.getType();

        result = gson.toJson(stats, type);

        return result;
    }

    private static MQuestsSummary.Stats getStatsFromJson(String json) {
        MQuestsSummary.Stats result;

        // Unlike the list-based subfragments, a missing argument yields null rather than an empty
        // value, so every reader of stats must check for null.
        if(json == null) {
            result = null;
        }
        else {
            Gson gson = new Gson();

            Type type = new TypeToken<MQuestsSummary.Stats>() {}.getType();

            result = gson.fromJson(json, type);
        }

        return result;
    }

    /**
     * LifecycleCallbacks
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // json stays null when the fragment has no arguments.
            json = getArguments().getString(STATS, null);
        }

        stats = getStatsFromJson(json);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.subfragment_user_info, container, false);

        bind(view);

        setupViews();

        return view;
    }

    private void bind(View view) {
        userImageView = (ImageView) view.findViewById(R.id.image);
        userPlaceTextView = (TextView) view.findViewById(R.id.user_place);
        userNameTextView = (TextView) view.findViewById(R.id.name);

        questProgressPercentageTextView = (TextView) view.findViewById(R.id.textview_quest_progress_percentage);
        questProgressTextView = (TextView) view.findViewById(R.id.textview_quest_progress);
        questScorePercentageTextView = (TextView) view.findViewById(R.id.textview_quest_score_percentage);
        questScoreTextView = (TextView) view.findViewById(R.id.textview_quest_score);

        // The picture, not the whole header, is the tap target.
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserImageClicked();
            }
        });
    }

    private void setupViews() {
        // The picture and name come from UserPreferences, not from stats, so they show even when
        // stats is null. Without a signed-in user the layout keeps its defaults.
        if (UserPreferences.getInstance().hasUser()) {
            ImageLoader.getInstance().displayImage(UserPreferences.getInstance().getUserImage(), userImageView,
                    SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));

            userNameTextView.setText(UserPreferences.getInstance().getName());

            if(stats != null) {
                // Counts read as user over total, so 4 of 10 points shows "4/10"; the percentage
                // text comes from getPercentage.
                questProgressTextView.setText(stats.points.user + "/" + stats.points.total);
                questProgressPercentageTextView.setText(stats.points.getPercentage());

                // Score uses the same format, so 120 of 300 shows "120/300".
                questScoreTextView.setText(stats.score.user + "/" + stats.score.total);
                questScorePercentageTextView.setText(stats.score.getPercentage());
            }
            else {
                // Only the two count views get a dash; the percentage views keep whatever the
                // layout defines.
                questProgressTextView.setText("-");
                questScoreTextView.setText("-");
            }
        }
    }

    /**
     * LIFECYCLE CALLBACK END
     */
    /**
     * Events
     */
    private void onUserImageClicked() {
        Activity activity = getActivity();

        // The cast assumes a BaseActivity host. A detached fragment has no activity, so the tap is
        // ignored.
        if (activity != null) {
            ((BaseActivity) activity).setupUserView();
        }
    }
}
