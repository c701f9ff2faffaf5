/*
 * Shows a multiple-choice quest question with lettered answer rows and lets the user pick one.
 * onCreate loads the question and resolves colours, and onCreateView builds one tappable row per
 * answer. onClick toggles the single selection and shows the next button only while a row is
 * selected. Pressing next saves the answer, colours the chosen row by score, locks all rows, and
 * after a short delay notifies the target fragment.
 */
package pl.wm.coreguide.modules.quests.point;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.quests_answers;
import pl.wm.database.quests_questions;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SOQuestQuestionSelectFragment extends ContextFragment implements View.OnClickListener {
    public static final String TAG = SOQuestQuestionSelectFragment.class.getSimpleName();

    public static final String QUEST_QUESTION = TAG + ".QUEST_QUESTION";
    /**
     * Milliseconds to wait before moving on, so the user sees the correct or incorrect colour.
     */
    private static final long COMPLETED_DELAY = 500;

    private long questQuestionId;

    private TextView selectQuestion;
    private ImageView image;
    private LinearLayout answersLayout;
    private Button nextButton;

    private quests_questions question;

    /**
     * Holds the inner clickable layout of each row in display order. Its position in this list is
     * the selection index.
     */
    private List<View> answersViewList = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;

    /**
     * 0 is fully transparent, clearing the highlight.
     */
    private int defaultColor = 0;
    private int correctColor;
    private int incorrectColor;
    private int selectedColor;

    public static SOQuestQuestionSelectFragment newInstance(long questQuestionId) {
        SOQuestQuestionSelectFragment fragment = new SOQuestQuestionSelectFragment();

        Bundle args = new Bundle(1);
        args.putLong(QUEST_QUESTION, questQuestionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            questQuestionId = getArguments().getLong(QUEST_QUESTION, Long.MIN_VALUE);
        }

        correctColor = getResources().getColor(R.color.quest_select_correct);
        incorrectColor = getResources().getColor(R.color.quest_select_incorrect);
        selectedColor = getResources().getColor(R.color.quest_select_neutral);

        question = MObjects.getQuestQuestion(questQuestionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quest_question_select, container, false);

        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        selectQuestion = (TextView) view.findViewById(R.id.selectQuestion);
        image = (ImageView) view.findViewById(R.id.image);
        answersLayout = (LinearLayout) view.findViewById(R.id.answersLayout);
        nextButton = (Button) view.findViewById(R.id.button_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
    }

    private void setupViews() {
        SOAnalyticsHelper.sendEvent(getActivity(),
                "Quest question", "Show", question.getQuestion());

        if (question.hasImage()) {
            ImageLoader.getInstance().displayImage(question.getImageUrl(), image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        selectQuestion.setText(question.getQuestion());

        setupQuestionView();
    }

    private void setupQuestionView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

        // Letters only advance for non-null answers, so skipped entries leave no gap in A, B, C….
        char currentLetter = 'A';
        for (quests_answers answer: question.getAnswersByOrder()) {

            if (answer == null) {
                continue;
            }

            MaterialRippleLayout inflatedView =
                    (MaterialRippleLayout) inflater.inflate(R.layout.row_answer, answersLayout, false);

            LinearLayout answerLayout = (LinearLayout) inflatedView.findViewById(R.id.answerLayout);
            TextView letter = (TextView) inflatedView.findViewById(R.id.letter);
            TextView answerText = (TextView) inflatedView.findViewById(R.id.answer);
            View separator = inflatedView.findViewById(R.id.separator);
            ImageView answerImage = (ImageView) inflatedView.findViewById(R.id.image);

            letter.setText(Character.toString(currentLetter++) + ".");

            boolean hasText = !answer.getAnswer().isEmpty();
            if (hasText) {
                answerText.setText(answer.getAnswer());
            } else {
                answerText.setVisibility(View.GONE);
            }

            if (answer.hasImage()) {
                ImageLoader.getInstance().displayImage(answer.getImageUrl(), answerImage,
                        SOImageConfiguration.questAnswerOptions(R.drawable.shadow));
            } else {
                answerImage.setVisibility(View.GONE);
            }

            // The separator stays visible only when a row has both text and an image.
            if (!hasText || !answer.hasImage()) {
                separator.setVisibility(View.GONE);
            }

            answerLayout.setOnClickListener(this);
            // The answer id stored as the tag is read back in onNextClicked.
            answerLayout.setTag(answer.getId());

            answersLayout.addView(inflatedView);
            answersViewList.add(answerLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // v is always one of the registered inner layouts, so the index is its row position.
        int clickedIndex = answersViewList.indexOf(v);

        // Tapping the selected row again deselects it; tapping another row moves the highlight
        // there.
        if (clickedIndex == selectedIndex) {
            v.setBackgroundColor(defaultColor);
            selectedIndex = -1;
        } else {
            if (selectedIndex != -1) {
                answersViewList.get(selectedIndex).setBackgroundColor(defaultColor);
            }

            v.setBackgroundColor(selectedColor);
            selectedIndex = clickedIndex;
        }

        nextButton.setVisibility(selectedIndex != -1 ? View.VISIBLE : View.GONE);
    }

    private void onNextClicked() {
        // selectedIndex is valid here because the next button is only visible while a row is
        // selected.
        long answerId = (Long) answersViewList.get(selectedIndex).getTag();
        question.saveAnswer(answerId);

        quests_answers answer = MObjects.getQuestAnswer(answerId);
        // Any positive score counts as correct.
        answersViewList.get(selectedIndex).setBackgroundColor(answer.getScore() > 0 ? correctColor : incorrectColor);

        nextButton.setVisibility(View.GONE);

        // Marks every row container and its inner click target disabled once the answer is saved.
        for (int i = 0; i < answersLayout.getChildCount(); i++) {
            answersLayout.getChildAt(i).setEnabled(false);
            // Uses the same index for both lists, which works because each answer adds exactly one
            // child and one list entry.
            answersViewList.get(i).setEnabled(false);
        }

        // Runs on the current thread's looper after COMPLETED_DELAY. If the fragment is detached
        // by then, the resulting exceptions are swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    onNextStep();
                } catch (IllegalStateException | NullPointerException e) {
                    // ignored
                }
            }
        }, COMPLETED_DELAY);
    }

    private void onNextStep() {
        // The target fragment must implement QuestPointStepListener, since the cast is unchecked.
        Fragment one = getTargetFragment();
        if (one != null) {
            ((QuestPointStepListener) one).onStepCompleted();
        }
    }
}
