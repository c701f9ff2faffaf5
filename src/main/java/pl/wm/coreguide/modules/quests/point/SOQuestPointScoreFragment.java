/*
 * Shows a quest point's score as a percentage of its maximum, along with one of three messages
 * picked by that percentage. onCreate loads the point from the id in the arguments. onCreateView
 * binds the views and fills them, and the close button leaves through the activity's back
 * handling.
 */
package pl.wm.coreguide.modules.quests.point;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SOQuestPointScoreFragment extends ContextFragment {

    public static final String TAG = SOQuestPointScoreFragment.class.getSimpleName();
    public static final String QUEST_POINT = TAG + ".QUEST_POINT";

    /**
     * Bands: below 30 gives result_1, 30 to 59 gives result_2, and 60 or more gives result_3.
     */
    private static final int LOW_PERCENTAGE = 30;
    private static final int HIGH_PERCENTAGE = 60;

    private long questPointId;

    private quests_points point;

    private TextView score;
    private TextView result;

    public static SOQuestPointScoreFragment newInstance(long questPointId) {
        SOQuestPointScoreFragment result = new SOQuestPointScoreFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putLong(SOQuestPointScoreFragment.QUEST_POINT, questPointId);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            questPointId = getArguments().getLong(QUEST_POINT, Long.MIN_VALUE);
        }

        point = CustomMObjects.getQuestPoint(questPointId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quest_point_score, container, false);
        // bind must run before setupViews, which writes into the bound TextViews.
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        result = (TextView) view.findViewById(R.id.result);
        score = (TextView) view.findViewById(R.id.score);
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void setupViews() {
        float score = UserDatabaseObjects.getScore(point);
        float max = getMaxPointScore();

        // The division is done in float and then truncated. For example, score 5 of max 8 gives
        // 62.5, which becomes 62.
        int percent = (int) ((score / max) * 100);

        result.setText(getResultString(percent));
        this.score.setText(getPercentSpannable(percent));
    }

    /**
     * The maximum is the sum of each question's highest score.
     */
    private int getMaxPointScore() {
        int result = 0;

        List<quests_questions> questionList = point.getQuests_questionsList();

        for (quests_questions single : questionList) {
            result += single.getHighestScore();
        }

        return result;
    }

    /**
     * For example, 62 gives result_3, 45 gives result_2 and 29 gives result_1. Exactly 60 or 30
     * falls into the higher band.
     */
    private String getResultString(int percentage) {
        return percentage >= HIGH_PERCENTAGE ? getString(R.string.quest_point_score_result_3) : (
                percentage >= LOW_PERCENTAGE ? getString(R.string.quest_point_score_result_2) : getString(R.string.quest_point_score_result_1));
    }

    private SpannableString getPercentSpannable(int percentage) {
        String text = percentage + "%";
        SpannableString result = new SpannableString(text);
        // Only the digits before "%" are drawn at 1.5x. For example, in "62%" only "62" is
        // enlarged.
        result.setSpan(new RelativeSizeSpan(1.5f), 0, text.indexOf("%"), 0); // set size
        return result;
    }

    /**
     * Leaves through the activity's back handling, the same as the system back button.
     */
    public void close() {
        getActivity().onBackPressed();
    }
}
