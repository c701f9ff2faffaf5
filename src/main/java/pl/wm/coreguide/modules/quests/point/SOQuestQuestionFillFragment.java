/*
 * Shows a fill-in-the-blank quest question loaded by the id passed to newInstance and lets the
 * user fill each "___" gap. onCreate loads the question, then onCreateView binds the views and
 * runs setupViews. setupViews hands off to setupQuestionView, which builds the styled sentence.
 * Tapping a hidden gap opens a FillMaterialDialog with this fragment as its callback. onSuccess or
 * onFailure then saves the answer and rebuilds the sentence from scratch. Once the question counts
 * as answered, the next button tells the target fragment that the step is done.
 */
package pl.wm.coreguide.modules.quests.point;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.regex.Matcher;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.view.CustomClickableSpan;
import pl.wm.coreguide.view.CustomTypefaceSpan;
import pl.wm.coreguide.view.FillMaterialDialog;
import pl.wm.database.quests_answers;
import pl.wm.database.quests_questions;
import pl.wm.localdatabase.user_answers;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;
import pl.wm.mobilneapi.ui.helpers.FontFactory;

public class SOQuestQuestionFillFragment extends ContextFragment implements FillMaterialDialog.InputSuccessCallback {
    public static final String TAG = SOQuestQuestionFillFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the question id that onCreate reads back.
     */
    public static final String QUEST_QUESTION = TAG + ".QUEST_QUESTION";

    private long questQuestionId;

    private TextView fillQuestion;
    private TextView fillHint;
    private ImageView image;
    private Button nextButton;

    private quests_questions question;

    public static SOQuestQuestionFillFragment newInstance(long questQuestionId) {
        SOQuestQuestionFillFragment fragment = new SOQuestQuestionFillFragment();

        Bundle args = new Bundle(1);
        args.putLong(QUEST_QUESTION, questQuestionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // If the argument is missing, the id becomes Long.MIN_VALUE; with no arguments bundle
            // at all it stays 0.
            questQuestionId = getArguments().getLong(QUEST_QUESTION, Long.MIN_VALUE);
        }

        // Loaded here, before any view exists, because both setupViews and the dialog callbacks
        // read this question.
        question = MObjects.getQuestQuestion(questQuestionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quest_question_fill, container, false);

        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        fillQuestion = (TextView) view.findViewById(R.id.fillQuestion);
        fillHint = (TextView) view.findViewById(R.id.textview_fill_hint);
        image = (ImageView) view.findViewById(R.id.image);
        nextButton = (Button) view.findViewById(R.id.button_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextStep();
            }
        });
    }

    private void setupViews() {
        if (question.hasImage()) {
            ImageLoader.getInstance().displayImage(question.getImageUrl(), image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        SOAnalyticsHelper.sendEvent(getActivity(),
                "Quest question", "Show", question.getQuestion());

        setupQuestionView();
    }

    /**
     * Safe to call again after each answer: it restarts from the raw question text and fresh maps,
     * and setText replaces the old spans.
     */
    private void setupQuestionView() {
        Typeface font = FontFactory.getInstance().getFont(getString(R.string.font_fontello), getContext());

        // These maps remember where each gap starts in the rebuilt string, so spans can be placed
        // after all substitutions are done.
        HashMap<quests_answers, Integer> squaredAnswers = new HashMap<>();
        HashMap<quests_answers, Integer> correctAnswers = new HashMap<>();
        HashMap<Integer, String> incorrectAnswers = new HashMap<>();

        String fullQuestion = question.getQuestion();

        int startPosition = 0;
        int currentPosition;
        // Answers are matched to gaps in order: the first answer fills the first "___", and so on.
        // If there are fewer gaps than answers, the loop breaks; if there are more, the extra gaps
        // keep their underscores.
        for (quests_answers answer : question.getAnswersByOrder()) {
            // Example: in "Capital is ___ and ___." the first gap is at 11. After "Paris" is put
            // in, the next search from 11 finds the second gap at 21.
            currentPosition = fullQuestion.indexOf("___", startPosition);

            if (currentPosition != -1) {
                // The search restarts at the gap just filled, because the text before it has
                // already settled into its final length.
                startPosition = currentPosition;
            } else {
                break;
            }

            if (answer.isAnswered()) {
                user_answers userAnswer = UserDatabaseObjects.getAnswer(answer.getId());
                boolean answeredCorrectly = answer.isAnsweredCorrectly();
                if (answeredCorrectly) {
                    // quoteReplacement keeps characters such as "$" or "\" in the answer from
                    // being read as regex group references.
                    fullQuestion = fullQuestion.replaceFirst("___", Matcher.quoteReplacement(answer.getAnswer()));
                    correctAnswers.put(answer, currentPosition);
                } else {
                    // A wrong answer shows what the user typed, taken from the saved extras that
                    // onFailure stored.
                    fullQuestion = fullQuestion.replaceFirst("___",
                            Matcher.quoteReplacement(userAnswer.getExtras()));
                    incorrectAnswers.put(currentPosition, userAnswer.getExtras());
                }
            } else {
                // An unanswered gap is masked so that every non-space character of the real answer
                // becomes the square icon.
                String squaredAnswer = getSquaredAnswer(answer.getAnswer());

                fullQuestion = fullQuestion.replaceFirst("___", squaredAnswer);
                squaredAnswers.put(answer, currentPosition);
            }
        }

        final Spannable formattedQuestion = new SpannableString(fullQuestion);
        // Spans cover start up to start plus the answer length. For the Paris example that is 11
        // to 16.
        for (quests_answers correctAnswer : correctAnswers.keySet()) {
            setColoredTypefaceSpan(formattedQuestion, correctAnswers.get(correctAnswer),
                    correctAnswers.get(correctAnswer) + correctAnswer.getAnswer().length(), true);
        }

        for (Integer incorrectStart : incorrectAnswers.keySet()) {
            setColoredTypefaceSpan(formattedQuestion, incorrectStart,
                    incorrectStart + incorrectAnswers.get(incorrectStart).length(), false);
        }

        for (quests_answers squaredAnswer : squaredAnswers.keySet()) {
            setClickableTypefaceSpan(formattedQuestion, squaredAnswers.get(squaredAnswer),
                    squaredAnswers.get(squaredAnswer) + squaredAnswer.getAnswer().length(),
                    question, squaredAnswer, font);
        }

        // LinkMovementMethod is needed for the clickable spans on masked gaps to receive taps.
        fillQuestion.setMovementMethod(LinkMovementMethod.getInstance());
        fillQuestion.setText(formattedQuestion);

        // The next button is only ever revealed here; the hint is hidden at the same moment.
        if (UserDatabaseObjects.isAnswered(question)) {
            nextButton.setVisibility(View.VISIBLE);
            fillHint.setVisibility(View.GONE);
        }
    }

    private String getSquaredAnswer(String answer) {
        return answer.replaceAll("\\S", getString(R.string.icon_quest_square));
    }

    /**
     * Colours a filled gap green or red by correctness and enlarges it by a quarter.
     */
    private void setColoredTypefaceSpan(Spannable text, int start, int end, boolean correct) {
        text.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(correct ? R.color.quest_fill_correct : R.color.quest_fill_incorrect)),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        text.setSpan(
                new RelativeSizeSpan(1.25f),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Draws the masked gap in the icon font and makes it tappable to open the answer dialog for
     * that specific answer.
     */
    private void setClickableTypefaceSpan(Spannable text, int start, int end,
                                          final quests_questions question, final quests_answers answer,
                                          Typeface font) {
        text.setSpan(
                new CustomTypefaceSpan("", font),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        text.setSpan(
                new CustomClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        createDialog(question, answer);
                    }
                },
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    private void createDialog(quests_questions question, quests_answers answer) {
        // Skipped when the fragment is not attached, since the dialog needs an activity.
        if (getActivity() != null) {
            final FillMaterialDialog dialog =
                    new FillMaterialDialog.Builder(getActivity())
                    .init(MObjects.getQuestPoint(question.getQuest_point_id()), question, answer, this)
                    .build();

            dialog.show();
        }
    }

    @Override
    public void onSuccess(quests_questions question, long answerId) {
        // A correct input stores the answer's own text, so the redraw shows the canonical
        // spelling.
        question.saveAnswer(answerId, MObjects.getQuestAnswer(answerId).getAnswer());
        setupQuestionView();
    }

    @Override
    public void onFailure(quests_questions question, long answerId, String extras) {
        // The typed text is kept as extras, which is where setupQuestionView reads wrong answers
        // from.
        question.saveAnswer(answerId, extras);
        setupQuestionView();
    }

    private void onNextStep() {
        // The target fragment is cast without a check, so it must implement
        // QuestPointStepListener.
        Fragment one = getTargetFragment();
        if (one != null) {
            ((QuestPointStepListener) one).onStepCompleted();
        }
    }
}
