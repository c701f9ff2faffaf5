/*
 * Shows the closing screen of a quest point: a success or failure message with a smiling or sad
 * icon, plus a percentage when the score is partial. onCreate loads the point from the id in the
 * arguments. onCreateView binds the views and then runs setupViews, which reads answers and scores
 * through UserDatabaseObjects. The close button leaves through the activity's back handling.
 */
package pl.wm.coreguide.modules.quests.point;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SOQuestPointCompletedFragment extends ContextFragment {

    public static final String TAG = SOQuestPointCompletedFragment.class.getSimpleName();
    public static final String QUEST_POINT = TAG + ".QUEST_POINT";

    private long questPointId;

    private quests_points point;

    private RelativeLayout scoreLayout;
    private TextView score;
    private TextView result;
    private TextView face;

    public static SOQuestPointCompletedFragment newInstance(long questPointId) {
        SOQuestPointCompletedFragment result = new SOQuestPointCompletedFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putLong(SOQuestPointCompletedFragment.QUEST_POINT, questPointId);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            questPointId = getArguments().getLong(QUEST_POINT, Long.MIN_VALUE);
        }

        // The point is loaded here so that it is ready when onCreateView calls setupViews.
        point = CustomMObjects.getQuestPoint(questPointId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quest_point_completed, container, false);
        // bind must run first, because setupViews writes into the bound views.
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        scoreLayout = (RelativeLayout) view.findViewById(R.id.scoreLayout);
        score = (TextView) view.findViewById(R.id.score);
        result = (TextView) view.findViewById(R.id.result);
        face = (TextView) view.findViewById(R.id.face);
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void setupViews() {
        // A point with no questions always counts as a success. Otherwise every question must be
        // answered and the total score must be nonzero. For example, three questions all answered
        // for 0 points gives failure.
        boolean success = (point.getQuests_questionsList().isEmpty() || (UserDatabaseObjects.allAnswered(point) && UserDatabaseObjects.getScore(point) != 0));

        if (success) {
            result.setText(R.string.quest_point_success);
            face.setText(R.string.icon_face_smile);
            float score = UserDatabaseObjects.getScore(point);
            float max = getMaxPointScore();
            // The percentage appears only for a partial score, so zero or full marks leave it
            // hidden. For example, score 3 of max 4 gives (3/4)*100 = 75, shown as "75%". The
            // division is done in float and then truncated, so 2 of 3 shows 66.
            if (score != 0 && score != max) {
                showPercentage((int) ((score / max) * 100));
            }
        } else {
            result.setText(R.string.quest_point_failure);
            face.setText(R.string.icon_face_sad);
        }
    }

    /**
     * Sums each question's highest score. An empty question list gives 0.
     */
    private int getMaxPointScore() {
        int result = 0;

        List<quests_questions> questionList = point.getQuests_questionsList();

        for (quests_questions single : questionList) {
            result += single.getHighestScore();
        }

        return result;
    }

    private void showPercentage(int percentage) {
        String text = percentage + "%";
        SpannableString spannable = new SpannableString(text);
        // Enlarges only the digits. For "75%" the span covers indices 0 to 2, so "75" is drawn at
        // 1.5x and "%" stays at normal size.
        spannable.setSpan(new RelativeSizeSpan(1.5f), 0, text.indexOf("%"), 0); // set size
        score.setText(spannable);
        // This is the only place the score layout is made visible.
        scoreLayout.setVisibility(View.VISIBLE);
    }

    public void close() {
        // Leaves the screen through the activity's back handling, the same way the system back
        // button does.
        getActivity().onBackPressed();
    }
}
