/*
 * Hosts one quest point as a chain of child screens: each unanswered question in turn, then a
 * result screen. showNextStep finds the first unanswered question, builds the matching child
 * fragment and swaps it into quest_point_container with a slide animation. Each child gets this
 * fragment as its target, and onStepCompleted, from QuestPointStepListener, advances to the next
 * step. If nothing is unanswered when the screen first opens, the score screen is shown. Finishing
 * the last question here shows the completed screen instead.
 */
package pl.wm.coreguide.modules.quests.point;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.database.quests_points;
import pl.wm.database.quests_questions;
import pl.wm.mobilneapi.UserDatabaseObjects;

public class SOQuestPointFragment extends SODrawerBaseFragment implements QuestPointStepListener {

    public static final String TAG = SOQuestPointFragment.class.getSimpleName();
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String QUEST_POINT = TAG + ".QUEST_POINT";

    /**
     * Request code stored with each child's target-fragment link.
     */
    private static final int REQUEST_TARGET = 5;

    private String title;
    private String subtitle;

    private long questPointId;

    private quests_points point;

    public static SOQuestPointFragment newInstance(String title, String subtitle, long questPointId) {
        SOQuestPointFragment result = new SOQuestPointFragment();
        final Bundle bundle = new Bundle(3);
        bundle.putString(SOQuestPointFragment.TITLE, title);
        bundle.putString(SOQuestPointFragment.SUBTITLE, subtitle);
        bundle.putLong(SOQuestPointFragment.QUEST_POINT, questPointId);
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
            questPointId = getArguments().getLong(QUEST_POINT, Long.MIN_VALUE);
        }

        point = CustomMObjects.getQuestPoint(questPointId);
        // Turned on so that onCreateOptionsMenu runs and clears the menu, which leaves the toolbar
        // with no items on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quest_point, container, false);
        // The child transaction commits asynchronously, so it is applied after this view has been
        // returned and attached.
        setupViews();
        return view;
    }

    private void setupViews() {
        showNextStep(true);
    }

    private void showNextStep(boolean showScore) {
        quests_questions question = getUnanswered();

        Fragment fragment = getFragmentForQuestion(question, showScore);

        if (fragment != null) {
            // The target link is how a child step can reach this fragment as its
            // QuestPointStepListener.
            fragment.setTargetFragment(this, REQUEST_TARGET);

            // replace removes the previous step's fragment, so only one step is in the container
            // at a time.
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                    .replace(R.id.quest_point_container, fragment)
                    .commit();
        }
    }

    private quests_questions getUnanswered() {
        // The order of the question list decides the order of the steps. For example, with
        // answered, unanswered, unanswered, the second question is returned.
        for (quests_questions question : point.getQuests_questionsList()) {
            if (!UserDatabaseObjects.isAnswered(question)) {
                return question;
            }
        }
        return null;
    }

    /**
     * No question left gives the score screen or the completed screen, chosen by showScore. A fill
     * question gives the fill screen and a select question gives the select screen. Any other type
     * gives null, and showNextStep then leaves the current child in place.
     */
    private Fragment getFragmentForQuestion(quests_questions question, boolean showScore) {
        return question == null ? (showScore ? SOQuestPointScoreFragment.newInstance(point.getId())
                : SOQuestPointCompletedFragment.newInstance(point.getId()))
                        : question.isFillType() ? SOQuestQuestionFillFragment.newInstance(question.getId())
                                : question.isSelectType() ? SOQuestQuestionSelectFragment.newInstance(question.getId()) : null;
    }

    @Override
    public void onStepCompleted() {
        // false means that finishing the last question leads to the completed screen rather than
        // the score screen.
        showNextStep(false);
    }
}
