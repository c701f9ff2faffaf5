/*
 * Shows an event program item's average rating and lets a logged-in user submit their own star
 * rating. onCreateView inflates the layout, bind wires the views and click listeners, and
 * setupViews first computes the average from locally stored comments and then asks the server for
 * the current ones. Each server response recomputes the average, and if one of the comments
 * belongs to the current user, it replaces the input with that score shown read-only. A submitted
 * rating goes through SOAddCommentActivity.sendRate with the callback from getInterface, which
 * reloads the comments on success. Comments are also reloaded on every onResume.
 */
package pl.wm.coreguide.modules.events.program;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.modules.login.WMLoginFragment;
import pl.wm.coreguide.modules.map.comments.SOAddCommentActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;
import pl.wm.database.events_program;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

public class WMEventProgramVoteFragment extends WMEventProgramFragment {

    public static final String TITLE = "WMProgramVoteFragment.TITLE";
    private Button sendRate;
    private LinearLayout peopleLayout;
    private LinearLayout scoreLayout;
    private LinearLayout rateLayout;
    private CustomRatingBar ratingBar;
    private TextView averageScore;
    private String title;
    /**
     * Formats to one decimal place, e.g. 3.666 becomes "3.7"; a locale that uses a decimal comma
     * gives "3,7", which calculateScore turns back into a dot.
     */
    private DecimalFormat decim = new DecimalFormat("0.0");

    public static final int VOTING_NONE = 0;
    public static final int VOTING_MANY = 1;
    public static final int VOTING_SINGLE = 2;


    /**
     * Uses the name of the event the program item belongs to as the title.
     */
    public static WMEventProgramVoteFragment newInstance(long programId) {
        events_program element = CustomMObjects.getEventProgram(programId);
        return newInstance(element.getEvents().getName(), programId);
    }

    public static WMEventProgramVoteFragment newInstance(String title, long programId) {
        WMEventProgramVoteFragment fragment = new WMEventProgramVoteFragment();

        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        // The program id goes under a literal key, not under a constant of this class.
        args.putLong("WMEventProgramFragment.PROGRAM_ID", programId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bind(View result) {
        super.bind(result);
        sendRate = (Button) result.findViewById(R.id.send_rate);
        peopleLayout = (LinearLayout) result.findViewById(R.id.people_layout);
        scoreLayout = (LinearLayout) result.findViewById(R.id.scoreLayout_event);
        rateLayout = (LinearLayout) result.findViewById(R.id.rate_layout);
        ratingBar = (CustomRatingBar) result.findViewById(R.id.ratingBar_event);
        averageScore = (TextView) result.findViewById(R.id.averageScore_event);

        // Sending starts disabled and is enabled only when a logged-in user taps the rating bar; a
        // guest gets the login dialog instead.
        sendRate.setEnabled(false);
        ratingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserPreferences.getInstance().hasUser()) {
                    sendRate.setEnabled(true);
                } else {
                    loginDialog(getString(R.string.login_to_rate));
                }
            }
        });

        sendRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserPreferences.getInstance().hasUser()) {
                    // The id argument is one less than UserDatabaseObjects.getLowestId(), so it is
                    // below the lowest id that call reports.
                    SOAddCommentActivity.sendRate("events_program", UserDatabaseObjects.getLowestId() - 1, element, ratingBar.getScore(), getInterface());
                } else {
                    // A guest is sent to the login screen, and the rating is sent only from
                    // onLogin, with whatever score the bar holds at that moment.
                    SOLoginActivity.start(getActivity(), new SOLoginActivity.LoginCallback() {
                        @Override
                        public void onLogin(String userName) {
                            SOAddCommentActivity.sendRate("events_program", UserDatabaseObjects.getLowestId() - 1, element, ratingBar.getScore(), getInterface());
                        }
                    });
                }
                // This runs right after either path starts, before any result arrives. A success
                // reload or a failure resets the label, but the button stays disabled until the
                // rating bar is tapped again.
                sendRate.setText(getString(R.string.sending));
                sendRate.setEnabled(false);
            }
        });
    }

    /**
     * Returns a new callback on each call; both branches touch this fragment's views when the send
     * finishes.
     */
    public SOAddCommentActivity.SendComments getInterface() {
        return new SOAddCommentActivity.SendComments() {
            @Override
            public void sendComments(boolean isSend) {
                if (isSend) {
                    loadWebComments(element);
                } else {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT);
                    toast.show();
                    sendRate.setText(getString(R.string.send_rate));
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_event_program_vote, container, false);
        bind(result);
        setupViews();
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWebComments(element);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Gives an immediate average from the local database before the server reply arrives.
        List<comments> list = CustomMObjects.getAllCommentsList("events_program", element.getId(), true);
        calculateScore(list);
        // Starts the input empty; a server reply showing the user's own rating replaces this.
        ratingBar.setScore(0);
        loadWebComments(element);
        // With no list elements, both the rating input and the people section are hidden.
        if (element.getLists_elements().size() <= 0) {
            rateLayout.setVisibility(View.GONE);
            peopleLayout.setVisibility(View.GONE);
        }
    }

    private void loadWebComments(events_program element) {
        MClient.get().getComments("events_program", element.getId(), new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> list) {
                // The reply can arrive after the fragment has been detached, and getString would
                // then throw IllegalStateException, so the whole update is skipped.
                if(WMEventProgramVoteFragment.this.isAdded()) {
                    calculateScore(list);

                    sendRate.setText(getString(R.string.send_rate));
                    // The loop does not stop at the first match, so if the user has several
                    // comments, the last one's score is shown.
                    for (comments c : list) {
                        // The current user has already rated: show the rating read-only
                        if (c.getAppuser_id().equals(UserPreferences.getInstance().getId())) {
                            sendRate.setVisibility(View.GONE);
                            ratingBar.setOnlyForDisplay(true);
                            ratingBar.setScore(c.getScore());
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the screen with the login fragment through the host, which is cast to BaseActivity;
     * nothing happens when detached.
     */
    public void login() {
        Activity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).attachFragment(WMLoginFragment.newInstance(getString(R.string.toolbar_login), null), "WMLoginFragment", true);
        }
    }

    public void loginDialog(String loginDesc) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme));
        dialog.setTitle(getString(R.string.login_sign_in));
        dialog.setMessage(loginDesc)
                .setPositiveButton(getString(R.string.menus_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        login();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Does nothing beyond the dismissal the dialog performs on any button click.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        dialog.show();
    }

    /**
     * Null scores count as 0 but still count toward the divisor: scores 4, null and 5 give 9 / 3 =
     * 3.0. An empty list shows "0.0" and leaves the text colour unchanged.
     */
    private void calculateScore(List<comments> list) {
        int all = list.size();
        float average = 0;
        if (all > 0) {
            for (comments c : list) {
                average += c.getScore() != null ? c.getScore() : 0;
            }
            average = average / all;

        }
        averageScore.setText(decim.format(average).replace(",", "."));
        // Maps an average on a 0–5 scale to 0–1. For example, 3.0 gives 0.6, hue 120 × 0.6 = 72
        // (yellow-green); 0 gives red hue 0 and 5 gives green hue 120, at full saturation and 0.75
        // brightness.
        float percent = average / (float) 5;

        // Hue goes from red (low average) to green (high average)
        if (all > 0) {
            averageScore.setTextColor(Color.HSVToColor(new float[]{120 * percent, 1, .75f}));
        }
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        // Shows the burger icon when a target fragment is set, and the back arrow otherwise.
        return getTargetFragment() != null ? DrawerManager.ToolbarMode.BURGER : DrawerManager.ToolbarMode.ARROW;
    }
}
