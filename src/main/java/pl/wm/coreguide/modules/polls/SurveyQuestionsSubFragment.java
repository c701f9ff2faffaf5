/*
 * Walks the user through a poll one question at a time, then submits the answers. newInstance
 * packs the poll id, a show-date string and the questions (as Gson JSON) into the arguments, and
 * onCreate rebuilds the question list. The text watcher, the choice listener and the Next handler
 * all change that list in place, at the shared questionIndex. On the last question the Next button
 * builds a PollResponse from the stored texts and check flags and sends it through MClient. On
 * success the returned results go to the target SurveyFragment, or the screen goes back, depending
 * on the show date.
 */
package pl.wm.coreguide.modules.polls;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPollResults;
import pl.wm.mobilneapi.network.models.Answer;
import pl.wm.mobilneapi.network.models.PollResponse;
import pl.wm.mobilneapi.network.models.Question;
import pl.wm.mobilneapi.network.models.QuestionResponse;
import pl.wm.mobilneapi.network.models.QuestionResponseFill;
import pl.wm.mobilneapi.network.models.QuestionResponseMultiselect;
import pl.wm.mobilneapi.network.models.QuestionResponseSelect;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SurveyQuestionsSubFragment extends ContextFragment {

    public final static String TAG = "SurveyQuestionsSubFragment";

    /**
     * Argument keys for the poll id, the question list as JSON, and the show-date string read in
     * onCreate.
     */
    public final static String POLL_ID = "SurveyQuestionsSubFragment.POLL_ID";
    public final static String QUESTIONS = "SurveyQuestionsSubFragment.QUESTIONS";
    public final static String SHOW = "SurveyQuestionsSubFragment.SHOW";

    /**
     * Stays -1 when the fragment has no arguments, and is then sent as-is in the PollResponse.
     */
    private long pollId = -1;
    private String json;
    private String show;
    /**
     * Set in onCreate, formatted by getCurrentDate, and sent with the submit-time stop time.
     */
    private String startTime;

    /**
     * Position in questionsList of the question on screen. It only grows, by one per accepted Next
     * tap, and the watcher and answerListener write into this question.
     */
    private int questionIndex = 0;

    private TextView question;
    private EditText answer;
    private Button nextPoll;
    private TextView answerHeader;
    private RadioGroup buttonList;

    /**
     * Holds both the questions and the user's input (answer text and per-answer check flags),
     * which getPoll later reads back.
     */
    private List<Question> questionsList;

    public SurveyQuestionsSubFragment (){

    }

    /**
     * The target fragment is cast to SurveyFragment in setupResults to display the returned
     * results.
     */
    public static SurveyQuestionsSubFragment newInstance(long id, String show, List<Question> questions,
                                                         SurveyFragment targetFragment) {
        SurveyQuestionsSubFragment subFragment = new SurveyQuestionsSubFragment();
        Bundle args = new Bundle(2);
        args.putLong(POLL_ID, id);
        args.putString(SHOW, show);
        args.putString(QUESTIONS, listToJson(questions));
        subFragment.setArguments(args);
        subFragment.setTargetFragment(targetFragment, 1);
        return subFragment;
    }

    /**
     * Serializes any list to a JSON array string; getQuestionsFromJson reads it back as
     * List<Question>.
     */
    public static String listToJson(List<?> questionsList) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<?>>() {}.getType();
        return gson.toJson(questionsList, type);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pollId = getArguments().getLong(POLL_ID);
            json = getArguments().getString(QUESTIONS);
            show = getArguments().getString(SHOW);
        }
        // Without arguments json is null, which yields an empty list, so no question is shown.
        questionsList = (getQuestionsFromJson(json));
        // The start time is taken when the fragment is created, not when its views first appear.
        startTime = getCurrentDate();
    }

    /**
     * A null string gives an empty list; otherwise Gson builds Question objects, and malformed
     * JSON makes fromJson throw.
     */
    protected List<Question> getQuestionsFromJson(String jsonArgs) {
        List<Question> questions;
        if (jsonArgs == null) {
            questions = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Question>>() {}.getType();
            questions = gson.fromJson(jsonArgs, type);
        }
        return questions;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.subfragment_poll_questions, container, false);
        // bindViews must run first because setupViews and setupQuestionView use the bound fields.
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    protected void bindViews(View rootView){
        question = (TextView) rootView.findViewById(R.id.question);
        nextPoll = (Button) rootView.findViewById(R.id.next_poll);
        answer = (EditText) rootView.findViewById(R.id.answer);
        answerHeader = (TextView) rootView.findViewById(R.id.answer_header);
        buttonList = (RadioGroup) rootView.findViewById(R.id.button_list);
    }

    protected void setupViews(){
        // Clears the hint while the field is being edited and restores it, hiding the keyboard,
        // when focus leaves.
        answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    answer.setHint("");
                } else {
                    answer.setHint(getString(R.string.answer));
                    hideKeyboard(v);
                }
            }
        });
        answer.addTextChangedListener(watcher);
        // The IME Done key runs the same path as tapping Next; other actions return false and keep
        // their default handling.
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener()  {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextPoll.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        // A one-question poll gets its final label up front, because the Next handler only
        // relabels after a tap.
        if(questionsList.size() == 1){
            nextPoll.setText(getString(R.string.end));
        }
        nextPoll.setOnClickListener(nextPollAction);
        setupQuestionView();
    }

    /**
     * Each text change copies the whole field text into the current question's answer and enables
     * Next.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            questionsList.get(questionIndex).setAnswer(s.toString());
            nextPoll.setEnabled(true);
        }

        @Override public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Does nothing for an empty list. Type 0 shows the text field, and types 1 and 2 fill
     * buttonList with one RadioButton per answer. For any other type only the question text and
     * the header change. Buttons are appended, so the caller must empty buttonList first, as the
     * Next handler does.
     */
    private void setupQuestionView(){
        if (!questionsList.isEmpty()) {
            Question q = questionsList.get(questionIndex);
            question.setText(q.getQuestion());
            question.setLineSpacing(0, 1.2f);
            switch (q.getType()) {
                case 0: // free text
                    // setText can fire the watcher, which may store the field text as the answer;
                    // the next line then resets it to null, so order matters.
                    answer.setText("");
                    q.setAnswer(null);
                    answer.setVisibility(View.VISIBLE);
                    buttonList.setVisibility(View.GONE);
                    nextPoll.setEnabled(true);
                    break;
                case 1: // single choice
                    buttonList.setVisibility(View.VISIBLE);
                    // Drops the RadioGroup's checked state left from any earlier question.
                    buttonList.clearCheck();
                    answer.setVisibility(View.GONE);
                    for(int i = 0; i < q.getAnswers().size(); i++){
                        Answer a = q.getAnswers().get(i);
                        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.radiobutton_view, null);
                        rb.setText(a.getAnswer());
                        rb.setLineSpacing(0, 1.2f);
                        // Tag and id are the answer's index, so answerListener finds answer i from
                        // the tag and child i of buttonList matches answer i.
                        rb.setTag(i);
                        rb.setId(i);
                        // 10 dp on every side, converted for this screen's density.
                        rb.setPadding(convertDpToPixel(10), convertDpToPixel(10), convertDpToPixel(10), convertDpToPixel(10));
                        rb.setOnClickListener(answerListener);
                        buttonList.addView(rb);
                    }
                    break;
                case 2: // multiple choice
                    buttonList.setVisibility(View.VISIBLE);
                    answer.setVisibility(View.GONE);
                    for(int i = 0; i < q.getAnswers().size(); i++){
                        Answer a = q.getAnswers().get(i);
                        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.radiobutton_view, null);
                        rb.setText(a.getAnswer());
                        rb.setTag(i);
                        rb.setId(i);
                        rb.setPadding(convertDpToPixel(10), convertDpToPixel(10), convertDpToPixel(10), convertDpToPixel(10));
                        rb.setOnClickListener(answerListener);
                        buttonList.addView(rb);
                    }
                    break;
            }
            // For the second of five questions this reads the question label, "2", the from label,
            // "5" and a colon.
            answerHeader.setText(getString(R.string.question) + " " + (questionIndex+1) + " " + getString(R.string.from) + " "
                    + questionsList.size() + ":");
        }
    }

    /**
     * On the last question the poll is submitted right away. Otherwise it advances only if the
     * current non-text question has a checked answer or a stored answer text, or the free-text
     * question's answer has at least 10 characters; if not, it shows a type-specific toast.
     */
    View.OnClickListener nextPollAction = new View.OnClickListener() {
        @Override public void onClick(View view) {

            // The last question submits without the answer checks below. The enabled guard matters
            // because performClick from the Done key still runs this listener on a disabled
            // button. Disabling blocks a second submit until onMError re-enables the button.
            if (questionIndex + 1 == questionsList.size()) {
                if (!nextPoll.isEnabled()) {
                    return;
                }
                nextPoll.setEnabled(false);
                sendPoll(getPoll());
            } else {
                // Free-text check: an answer of "too short" (9 characters) fails, and any answer
                // of 10 or more characters passes.
                boolean isClicked = questionsList.get(questionIndex).getType() == 0
                        && questionsList.get(questionIndex).getAnswer() != null
                        && questionsList.get(questionIndex).getAnswer().length() >= 10;
                // For choice types, one checked answer or any stored answer text is enough. Free
                // text never passes here because of the type test, and a null answers list skips
                // the loop.
                for(int i = 0; questionsList.get(questionIndex).getAnswers() != null
                        && i < questionsList.get(questionIndex).getAnswers().size(); i++){
                    if(questionsList.get(questionIndex).getType() != 0
                            && (questionsList.get(questionIndex).getAnswers().get(i).isCheck()
                            || questionsList.get(questionIndex).getAnswer() != null)){
                        isClicked = true;
                    }
                }
                if(isClicked){
                    questionIndex = questionIndex + 1;
                    answerHeader.setText(getString(R.string.question) + " " + (questionIndex+1) + " " + getString(R.string.from) + " "
                            + questionsList.size() + ":");
                    // Removes the previous question's buttons before setupQuestionView appends new
                    // ones.
                    buttonList.removeAllViews();
                    // Next stays disabled until an answer is clicked or text changes. Free-text
                    // questions re-enable it inside setupQuestionView.
                    nextPoll.setEnabled(false);
                    setupQuestionView();
                } else {
                    switch (questionsList.get(questionIndex).getType()){
                        case 0:
                            Toast.makeText(getContext(), getString(R.string.write_min10_char), Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            Toast.makeText(getContext(), getString(R.string.choose), Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            Toast.makeText(getContext(), getString(R.string.choose_one), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            // With three questions, the second accepted tap sets questionIndex to 2, and 2 + 1 ==
            // 3 switches the label.
            if(questionIndex + 1 == questionsList.size()){
                nextPoll.setText(getString(R.string.finish));
            }
        }
    };

    View.OnClickListener answerListener = new View.OnClickListener(){

        @Override public void onClick(View view) {
            // Single choice acts only when the clicked answer is not already checked; clicking the
            // selected answer again changes nothing. Multiple choice toggles the clicked answer.
            if(questionsList.get(questionIndex).getType() == 1 // Radio button
                    && !questionsList.get(questionIndex).getAnswers().get(Integer.valueOf(view.getTag().toString())).isCheck()) {
                // Clears every flag and restores every button's normal colours, relying on child i
                // of buttonList matching answer i.
                for (int i = 0; i < questionsList.get(questionIndex).getAnswers().size(); i++) {
                    questionsList.get(questionIndex).getAnswers().get(i).setCheck(false);
                    RadioButton radio = (RadioButton) buttonList.getChildAt(i);
                    radio.setTextColor(getResources().getColor(R.color.poll_answer_text));
                    radio.setBackgroundColor(getResources().getColor(R.color.poll_answer_bg));
                }
                questionsList.get(questionIndex).getAnswers().get(Integer.valueOf(view.getTag().toString())).setCheck(true);
                RadioButton radio = (RadioButton) view;
                radio.setTextColor(getResources().getColor(R.color.poll_answer_selected_text));
                radio.setBackgroundColor(getResources().getColor(R.color.poll_answer_selected_bg));
                nextPoll.setEnabled(true);
            } else if (questionsList.get(questionIndex).getType() == 2) {
                Answer a = questionsList.get(questionIndex).getAnswers().get(Integer.valueOf(view.getTag().toString()));
                a.setCheck(!a.isCheck());
                // Removes the RadioGroup's own check mark, so several chosen answers are shown
                // only by their colours.
                buttonList.clearCheck();
                RadioButton radio = (RadioButton) view;
                radio.setTextColor(getResources().getColor(a.isCheck() ? R.color.poll_answer_selected_text : R.color.poll_answer_text));
                radio.setBackgroundColor(getResources().getColor(a.isCheck() ? R.color.poll_answer_selected_bg : R.color.poll_answer_bg));
                nextPoll.setEnabled(true);
            }
        }
    };

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0 );
    }

    /**
     * Builds the entries in question order. Type 1 adds one Select entry per checked answer, and
     * type 2 adds one Multiselect with the ids of all checked answers, possibly none. Type 0 adds
     * one Fill with the stored text, which is null if nothing was typed. Other types add nothing.
     */
    private PollResponse getPoll(){
        String stopTime = getCurrentDate();
        ArrayList<QuestionResponse> questionResponseList = new ArrayList<>();
        for(int i = 0; i < questionsList.size(); i++){
            Question question = questionsList.get(i);
            ArrayList<Long> answers = new ArrayList<>();
            if(question.getAnswers() != null){
                for(int j = 0; j < question.getAnswers().size(); j++){
                    Answer answer = question.getAnswers().get(j);
                    if(question.getType() == 1 && answer.isCheck()){
                        questionResponseList.add(new QuestionResponseSelect(question.getId(), answer.getId()));
                    } else if(question.getType() == 2 && answer.isCheck()){
                        answers.add(answer.getId());
                    }
                }
            }
            if(question.getType() == 0){
                questionResponseList.add(new QuestionResponseFill(question.getId(), question.getAnswer()));
            }
            if(question.getType() == 2){
                questionResponseList.add(new QuestionResponseMultiselect(question.getId(), answers));
            }
        }
        return new PollResponse(pollId, startTime, stopTime, questionResponseList);
    }

    /**
     * On error the Next button is re-enabled so the user can try again. The toast is shown only
     * while the fragment still has a context.
     */
    private void sendPoll(PollResponse poll){
        MClient.get().sendPoll(poll, new MBaseCallback<MPollResults>() {
            @Override public void onMSuccess(MPollResults mPoll) {
                setupResults(mPoll.results);
            }

            @Override public void onMError(String errorResponse) {
                nextPoll.setEnabled(true);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Błąd połączenia", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupResults(List<Question> results){
        // A null show string skips parsing and counts as no date.
        Date showDate = show != null ? parseDate(show) : null;
        // Results are shown once the show date has passed (a missing or unreadable one sets no
        // bound, as in Poll) and a target fragment exists. Otherwise the screen goes back.
        if((showDate == null || showDate.before(new Date())) && getTargetFragment() != null){
            ((SurveyFragment) getTargetFragment()).setupResults(results);
        } else {
            if(getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Returns null when the string doesn't match the pattern; the ParseException is only logged.
     */
    private Date parseDate(String strDate){
        DateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            Log.e("log", "parse date " + e.toString());
        }
        return date;
    }

    /**
     * Formats the current time in the device's default time zone, for the start and stop times.
     */
    private String getCurrentDate(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Scales by densityDpi/160 and truncates, so 10 dp is 30 px at 480 dpi and 15 px at 240 dpi.
     * Needs an attached context.
     */
    public int convertDpToPixel(double dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = (float) dp * (metrics.densityDpi/160f);
        return (int) px;
    }
}
