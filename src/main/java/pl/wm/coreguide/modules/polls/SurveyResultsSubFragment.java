/*
 * Shows poll results as a read-only list built in code. newInstance stores the questions as a JSON
 * string in the arguments, and onCreate turns them back into a list. onCreateView adds one block
 * per question: a separator before every block but the first, a numbered header, the question
 * text, and for each answer its text plus a row with a progress bar and a percentage label.
 */
package pl.wm.coreguide.modules.polls;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.network.models.Answer;
import pl.wm.mobilneapi.network.models.Question;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class SurveyResultsSubFragment extends ContextFragment {

    public final static String TAG = "SurveyResultsSubFragment";

    /**
     * Argument key under which the results list is stored as JSON.
     */
    public final static String RESULTS = "SurveyResultsSubFragment.RESULTS";

    private String json;
    private List<Question> resultsList;

    private LinearLayout listLayout;

    public SurveyResultsSubFragment (){

    }

    public static SurveyResultsSubFragment newInstance(List<Question> questions) {
        SurveyResultsSubFragment subFragment = new SurveyResultsSubFragment();
        Bundle args = new Bundle(1);
        args.putString(RESULTS, listToJson(questions));
        subFragment.setArguments(args);
        return subFragment;
    }

    public static String listToJson(List<?> questionsList) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<?>>() {}.getType();
        return gson.toJson(questionsList, type);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            json = getArguments().getString(RESULTS);
        }
        // Without arguments the list is empty, and the view shows no rows.
        resultsList = (getResultsFromJson(json));
    }

    /**
     * A null string gives an empty list; otherwise Gson builds Question objects, and malformed
     * JSON makes fromJson throw.
     */
    protected List<Question> getResultsFromJson(String s) {
        List<Question> questions;
        if (s == null) {
            questions = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Question>>() {}.getType();
            questions = gson.fromJson(s, type);
        }
        return questions;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.subfragment_poll_results, container, false);
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    protected void bindViews(View rootView){
        listLayout = (LinearLayout)rootView.findViewById(R.id.list);
    }

    /**
     * Rows are added to listLayout in display order, so the order of these addView calls is the
     * on-screen order.
     */
    protected void setupViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < resultsList.size(); i++){ // Questions
            Question question = resultsList.get(i);
            if(i > 0) {
                // Given a parent, inflate attaches the separator to listLayout itself, so no
                // addView follows.
                inflater.inflate(R.layout.result_line, listLayout);
            }

            // Inflated without a parent, so it must be added by hand; the 10 dp top and 0 dp
            // bottom padding keep the header close to the question text below it.
            TextView questionHeader = (TextView) inflater.inflate(R.layout.result_question_header_view, null);
            questionHeader.setText("Pytanie " +(i+1));
            questionHeader.setPadding(convertDpToPixel(10), convertDpToPixel(10), convertDpToPixel(10), convertDpToPixel(0));
            listLayout.addView(questionHeader);

            TextView questionRow = (TextView) inflater.inflate(R.layout.result_question_view, null);
            questionRow.setText(question.getQuestion());
            questionRow.setPadding(convertDpToPixel(10), convertDpToPixel(0), convertDpToPixel(10), convertDpToPixel(10));
            listLayout.addView(questionRow);

            // Each question must have a non-null answers list here.
            for(int j = 0; j < question.getAnswers().size(); j++){ // Answers
                Answer answer = question.getAnswers().get(j);

                TextView answerRow = (TextView) inflater.inflate(R.layout.result_answer_view, null);
                answerRow.setText(answer.getAnswer());
                answerRow.setPadding(convertDpToPixel(20), convertDpToPixel(0), convertDpToPixel(7), convertDpToPixel(0));
                listLayout.addView(answerRow);

                View rowLayout = inflater.inflate(R.layout.result_progressbar_view, null);
                rowLayout.setPadding(convertDpToPixel(15), convertDpToPixel(0), convertDpToPixel(7), convertDpToPixel(7));

                ProgressBar progressBar = (ProgressBar) rowLayout.findViewById(R.id.progressbar);
                // The int cast drops any fractional part for the bar, while the label below prints
                // the value as returned.
                progressBar.setProgress((int) answer.getPercent());

                TextView percent = (TextView) rowLayout.findViewById(R.id.percent);
                percent.setText(answer.getPercent() + "%");

                listLayout.addView(rowLayout);
            }
        }
    }

    /**
     * Same dp-to-pixel scaling as in the questions fragment: dp times densityDpi/160, truncated,
     * so 20 dp is 40 px at 320 dpi.
     */
    public int convertDpToPixel(double dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = (float) dp * (metrics.densityDpi/160f);
        return (int) px;
    }
}
