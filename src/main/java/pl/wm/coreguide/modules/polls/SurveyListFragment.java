/*
 * Lists the polls fetched from the server, keeping only published ones that are not in status 2.
 * Tapping a row either opens the poll or shows when its results become available. The adapter is
 * created in onCreate, attached in onCreateView, and filled each time the base class calls
 * onBackOnScreen. pollsList is shared between the network callback, which rebuilds it, and the
 * click handler, which indexes it by row position.
 */
package pl.wm.coreguide.modules.polls;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPolls;
import pl.wm.mobilneapi.network.models.Poll;

public class SurveyListFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "FragmentListSurvey";
    public static final String TITLE = "FragmentListSurvey.TITLE";

    private String title;

    private PollListAdapter pollAdapter;
    /**
     * Rebuilt on every successful fetch and read by onItemClick by row position.
     */
    private ArrayList<Poll> pollsList = new ArrayList<>();

    private ListView listView;
    private TextView placeholderTextView;

    public static SurveyListFragment newInstance(String title) {
        SurveyListFragment fragment = new SurveyListFragment();
        Bundle args = new Bundle(1);
        args.putString(TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
        // Created before the view so that setupViews can attach it; it starts empty until a fetch
        // fills it.
        pollAdapter = new PollListAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poll_list, container, false);
        bindViews(v);
        setupViews();
        return v;
    }

    protected void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        placeholderTextView = (TextView) view.findViewById(R.id.placeholder);
    }

    protected void setupViews() {
        listView.setAdapter(pollAdapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();
        // Fetching here rather than in onCreateView refreshes the list each time the base class
        // reports the screen as shown again.
        requestSurveyList();
    }

    protected void requestSurveyList() {
        SOAlerManager.get().showAlertSynchronize(getContext(), "Pobieranie", "Proszę czekać…");
        MConnection.get().getPolls(new MBaseCallback<MPolls>() {
            @Override
            public void onMSuccess(MPolls mPolls) {
                SOAlerManager.get().hide();
                // Clearing first keeps repeated fetches from piling up duplicate polls.
                pollsList.clear();
                // One timestamp serves the whole pass, so every poll is judged against the same
                // moment.
                Date currentTime = new Date();
                for (Poll poll : mPolls.polls) {
                    int pollStatus = poll.getPollStatus(currentTime);
                    boolean isPollPublished = poll.getActive() == 1;
                    // status 2 marks an archival poll
                    boolean isPollInvalidOrArchival = pollStatus != 2;
                    // A poll is kept only with active == 1 and a status other than 2. For example,
                    // active 1 with status 2 is dropped, and so is active 0 with any status.
                    boolean isPollValid = isPollPublished && isPollInvalidOrArchival;
                    if (isPollValid) {
                        pollsList.add(poll);
                    }
                }
                pollAdapter.setData(pollsList);
                refreshPlaceholder();
            }

            @Override
            public void onMError(String errorMessage) {
                // On failure the adapter keeps its previous data, so the placeholder shows only if
                // nothing was loaded before.
                SOAlerManager.get().hide();
                refreshPlaceholder();
            }

            @Override
            protected void onInvalidToken() {
                // Only a long toast is shown here; the list and the placeholder are left as they
                // were.
                Toast.makeText(getContext(), "Zaloguj się", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void refreshPlaceholder() {
        // Driven by the adapter count rather than pollsList, so it follows the rows the adapter
        // reports.
        placeholderTextView.setVisibility(pollAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity != null) {
            // The status is recomputed at tap time, so a poll can change between clickable and not
            // clickable after the fetch.
            Poll poll = pollsList.get(position);
            int pollStatus = poll.getPollStatus(new Date());
            boolean isPollClickable = Poll.isClickable(pollStatus);
            if (isPollClickable) {
                ((MainActivity) getActivity()).setupPoll(poll.getName(), poll.getId());
            } else {
                // A poll that is not clickable produces a short toast, built from a string
                // resource formatted with poll.show.
                String template = getContext().getString(R.string.toast_available_results_on_format);
                String toastMessage = String.format(template, poll.show);
                Toast toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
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
