/*
 * Loads one poll from the server by id and shows either its results or its questions inside a
 * child fragment. The arguments carry the title and the poll id. onCreateView starts the request,
 * and the success callback swaps a results or questions sub-fragment into R.id.container. A
 * progress alert is shown for the request and hidden when it succeeds or fails.
 */
package pl.wm.coreguide.modules.polls;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPoll;
import pl.wm.mobilneapi.network.models.Poll;
import pl.wm.mobilneapi.network.models.Question;

public class SurveyFragment extends SODrawerBaseFragment {

    public static final String TAG = "SurveyFragment";
    public static final String TITLE = "SurveyFragment.TITLE";
    public static final String POLL_ID = "SurveyFragment.POLL_ID";

    private String title;
    /**
     * -1 stays only when the fragment has no arguments; with arguments but no POLL_ID key, getLong
     * yields 0.
     */
    private long pollId = -1;

    public static SurveyFragment newInstance(String title, long id) {
        SurveyFragment fragment = new SurveyFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putLong(POLL_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            pollId = getArguments().getLong(POLL_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poll, container, false);

        // The request runs on every view creation, so each new view for this fragment fetches the
        // poll again.
        requestData();
        return v;
    }

    private void requestData() {
        SOAlerManager.get().showAlertSynchronize(getContext(), "Pobieranie", "Proszę czekać…");
        MConnection.get().getPoll(pollId, new MBaseCallback<MPoll>() {
            @Override
            protected void onMSuccess(MPoll mPoll) {
                SOAlerManager.get().hide();

                // Results take precedence over the questions form
                if (mPoll.results != null && !mPoll.results.isEmpty()) {
                    setupResults(mPoll.results);
                } else if (mPoll.questions != null && !mPoll.questions.isEmpty()) {
                    setupPage(mPoll.poll, mPoll.questions);
                }
            }

            @Override
            public void onMError(String errorMessage) {
                // An error only closes the alert; the layout stays as inflated.
                SOAlerManager.get().hide();
            }
        });
    }

    private void setupPage(Poll poll, ArrayList<Question> questionsList) {
        // A poll that arrives after the user has left the screen is not shown.
        if (!isAdded()) return;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment passes itself to the questions page, and the tag lets the child be found by
        // name through the child FragmentManager.
        ft.replace(R.id.container, SurveyQuestionsSubFragment.newInstance(poll.getId(), poll.show, questionsList, this),
                "SurveyQuestionsSubFragment");
        // commit is asynchronous. State loss is allowed, as the poll may arrive while the app is
        // in the background; a recreated screen fetches it again.
        ft.commitAllowingStateLoss();
    }

    /**
     * Uses the same container as setupPage, so results replace a questions page already shown
     * there; the isAdded check drops results that arrive after the fragment is detached.
     */
    public void setupResults(List<Question> resultsList) {
        if (!isAdded()) return;

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, SurveyResultsSubFragment.newInstance(resultsList),
                "SurveyResultsSubFragment");
        ft.commitAllowingStateLoss();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
