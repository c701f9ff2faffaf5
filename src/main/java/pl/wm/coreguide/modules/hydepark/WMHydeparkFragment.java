/*
 * Shows the comment thread of one hydepark item, chosen by the id in the fragment arguments, and
 * lets the user post to it. The list object comes from local storage through CustomMObjects and is
 * shared with the adapter. Later loads replace its contents in place. Startup runs a full request,
 * and then a 10-second poll runs while the fragment is resumed. The isOnScreen flag, onPause,
 * onStop and the sendData runnable together keep a single run of that poll going. Posting and
 * viewing profiles check for a logged-in user, and when there is none they show a login dialog
 * instead. Tapping a comment opens a speaker entry if the author's name matches one list element;
 * otherwise it fetches that app user's profile.
 */
package pl.wm.coreguide.modules.hydepark;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.interfaces.ISOComments;
import pl.wm.coreguide.modules.allusers.AllUser;
import pl.wm.coreguide.modules.allusers.AllUserList;
import pl.wm.coreguide.modules.allusers.ResponseUser;
import pl.wm.coreguide.modules.allusers.User;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.modules.login.WMLoginFragment;
import pl.wm.coreguide.modules.user.WMOtherUserFragment;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.database.comments;
import pl.wm.database.lists_elements;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WMHydeparkFragment extends SODrawerBaseFragment implements ISOComments {
    public static final String TAG = "WMHydeparkFragment";
    /**
     * Used only as the key for the id written in onSaveInstanceState.
     */
    public static final String OBJECT = TAG + ".OBJECT";
    public static final String TITLE = TAG + ".TITLE";
    public static final String HYDEPARK_ID = TAG + ".HYDEPARK_ID";
    /**
     * Id given to the user-list toolbar item and matched in onOptionsItemSelected.
     */
    private static final int MENU_ITEM = 401;
    private RelativeLayout progressLayout;
    private RecyclerView recyclerView;
    private List<comments> commentsList;
    private HydeparkCommentsAdapter adapter;
    private View view;
    private EditText comment;
    /**
     * Set to true in onResume and to false in onPause. Poll callbacks that finish after onPause
     * read false and do not schedule the next run.
     */
    private boolean isOnScreen;
    /**
     * isBeingScrolled is true while the list is dragged or flinging, and it stops every automatic
     * jump to the last comment. scrolledToBottom makes sure the keyboard-open jump happens only
     * once each time the keyboard opens.
     */
    private boolean isBeingScrolled, scrolledToBottom;
    private String title;
    /**
     * 10,000 ms between polls.
     */
    private static final long INTERVAL = 1000 * 10;
    private Handler syncHandler = new Handler();
    private Runnable sendData = new Runnable() {
        @Override
        public void run() {
            // Clearing pending copies first keeps a single poll in flight. Otherwise the initial
            // request (or onResume) and a poll could each post another run.
            syncHandler.removeCallbacks(sendData);
            syncComments();

        }
    };

    /**
     * Keeps this value when the fragment has no arguments.
     */
    private long idItem = Long.MIN_VALUE;

    public static WMHydeparkFragment newInstance(long id, String title) {
        WMHydeparkFragment result = new WMHydeparkFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(TITLE, title);
        bundle.putLong(HYDEPARK_ID, id);
        result.setArguments(bundle);
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bind must come first because setupComments needs recyclerView. setupComments must run
        // before setActivityRoot and requestComments, because both use commentsList and adapter.
        view = inflater.inflate(R.layout.fragment_hyde_park, container, false);
        bind(view);
        setupComments();

        setActivityRoot();
        requestComments();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Bundle.getLong gives 0 when the key is missing from non-null arguments.
            idItem = getArguments().getLong(HYDEPARK_ID);
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or by earlier fragments, so only the user-list action
        // is shown.
        menu.clear();
        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM, R.string.toolbar_action_show_user_list, SOFont.Icon.sod_group);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM) {
            // Only logged-in users can open the user list. Otherwise a login dialog is shown and
            // the item falls through to super.
            if (UserPreferences.getInstance().hasUser()) {

                Activity a = getActivity();
                if (a != null) {
                    ((BaseActivity) a).attachFragment(AllUserList.newInstance(), "AllUserList", true);
                }
                return true;
            } else {
                hideKeyboard();
                loginDialog(getString(R.string.hydepark_no_logged_show_list));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActivityRoot() {

        // The list behaves like a chat: when the soft keyboard appears, scroll once to the last comment.
        // The flag is reset when the keyboard disappears.
        final View activityRootView = view.findViewById(R.id.hydepark_root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The root view is taller than this layout by the space the keyboard
                        // takes. For example, 1920 - 1100 = 820 is more than 100, so the keyboard
                        // counts as open. A difference of 0 resets the flag.
                        int heightDiff = activityRootView.getRootView().getHeight() -
                                activityRootView.getHeight();
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            if (!scrolledToBottom) {
                                scrolledToBottom = true;
                                if (!isBeingScrolled) {
                                    recyclerView.scrollToPosition(commentsList.size() - 1);
                                }
                            }
                        } else {
                            scrolledToBottom = false;
                        }
                    }

                });
    }

    private void bind(View v) {
        comment = (EditText) v.findViewById(R.id.comment);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewComments);
        View sendComment = v.findViewById(R.id.send_icon);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has already cleared isOnScreen. Removing the runnable here also stops a poll
        // that is queued but has not yet run.
        syncHandler.removeCallbacks(sendData);
    }

    private void syncComments() {
        // The poll chain continues only while isOnScreen is true. Both callbacks re-post only if
        // the screen is still visible, onStop drops any pending run, and onResume starts it again.
        if (isOnScreen) {
            // Asks only for comments after the newest stored timestamp. On success the whole list
            // is read again from local storage, and the mComments wrapper is not used.
            MClient.get().getComments("hydepark", idItem, getLastCommentTimeStamp(), 1, new MCommentsCallback<MComments>() {
                @Override
                protected void onMSuccess(MComments mComments) {
                    super.onMSuccess(mComments);
                    if (isOnScreen) {
                        refreshComments(getComments());
                        syncHandler.postDelayed(sendData, INTERVAL);
                    }
                }

                @Override
                public void onMError(String message) {
                    super.onMError(message);
                    if (isOnScreen) {
                        syncHandler.postDelayed(sendData, INTERVAL);
                    }
                }
            });
        }
    }

    private void requestComments() {
        progressLayout.setVisibility(View.VISIBLE);
        // Initial load without a timestamp. Success and error both start the poll chain after
        // INTERVAL. onResume also posts a run, but sendData clears the duplicate.
        MClient.get().getComments("hydepark", idItem, new MCommentsCallback<MComments>() {
            @Override
            protected void onMSuccess(MComments mComments) {
                super.onMSuccess(mComments);
                refreshComments(getComments());
                syncHandler.postDelayed(sendData, INTERVAL);
            }

            @Override
            public void onMError(String message) {
                progressLayout.setVisibility(View.GONE);
                // The toast needs an attached activity, because the response can arrive after the
                // fragment has left.
                if (getActivity() != null) {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.comments_refresh_failed), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                syncHandler.postDelayed(sendData, INTERVAL);
            }
        });
    }

    private void addComments(List<comments> list) {
        progressLayout.setVisibility(View.GONE);

        if (list.size() > 0) {
            commentsList.addAll(list);
            adapter.notifyDataSetChanged();
            if (!isBeingScrolled) {
                recyclerView.scrollToPosition(commentsList.size() - 1);
            }
        }
    }

    /**
     * Contents are replaced in place because the adapter holds this same list object. The adapter
     * is always told; only when the list grew, for example 12 to 13 entries, it also scrolls to
     * position 12.
     */
    private void refreshComments(List<comments> list) {
        progressLayout.setVisibility(View.GONE);
        int lastSize = commentsList.size();
        commentsList.clear();
        commentsList.addAll(list);
        adapter.notifyDataSetChanged();
        if (list.size() > lastSize) {
            if (!isBeingScrolled) {
                recyclerView.scrollToPosition(list.size() - 1);
            }
        }
    }

    /**
     * Pushes the login screen with the toolbar login title as its argument.
     */
    public void login() {
        Activity a = getActivity();
        if (a != null) {
            ((BaseActivity) a).attachFragment(WMLoginFragment.newInstance(getString(R.string.toolbar_login), null), WMLoginFragment.class.getSimpleName(), true);
        }
    }

    public void loginDialog(String text) {

        // The theme wrapper gives the dialog the app's theme whatever context the fragment has.
        // Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme));
        builder.setTitle(getString(R.string.login_sign_in));
        builder.setMessage(text)
                .setPositiveButton(getString(R.string.menus_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();

    }

    public void sendComment() {
        if (!UserPreferences.getInstance().hasUser()) {
            hideKeyboard();
            loginDialog(getString(R.string.hydepark_no_logged_send));

        } else {
            // Whitespace-only input is trimmed to length 0, so "   " shows the empty-message toast
            // and nothing is sent.
            String commentText = comment.getText().toString().trim();
            if (commentText.length() == 0) {
                Toast toast = Toast.makeText(getContext(), getString(R.string.hydepark_empty_message), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                // The id is one below the lowest id UserDatabaseObjects returns, so -3 gives -4.
                // The logged-in user's name fills both name fields, and both dates are the current
                // time.
                final comments apiComment = new comments(UserDatabaseObjects.getLowestId() - 1, (long) new Configuration.Builder(getContext()).create().getAppId(), "hydepark", idItem,
                        UserPreferences.getInstance().getId(), new Date(), new Date(), UserPreferences.getInstance().getName(), UserPreferences.getInstance().getName(), commentText, 0, 0);
                MComments apiComments = new MComments();
                // The server request wraps the one new comment in a single-element list.
                apiComments.commentsList = Arrays.asList(apiComment);
                MClient.get().postComments("hydepark", idItem, getLastCommentTimeStamp(), 0, apiComments, new MCommentsCallback<MComments>() {
                    @Override
                    protected void onMSuccess(MComments mComments) {
                        super.onMSuccess(mComments);
                        // On success the list is read again from local storage, which also turns
                        // the progress overlay off.
                        refreshComments(getComments());

                    }

                    @Override
                    public void onMError(String message) {
                        super.onMError(message);
                        // If sending fails, the comment is saved as a local_comments entry and the
                        // local list is shown again so it still appears in the thread.
                        UserDatabaseObjects.addComment(new local_comments(apiComment));
                        refreshComments(CustomMObjects.getAllCommentsList("hydepark", idItem, false));
                    }

                    @Override
                    protected void onInvalidToken() {
                        // An expired token opens the login activity, but only while the fragment
                        // is attached.
                        if (getActivity() != null) {
                            SOLoginActivity.start(getContext(), null);
                            Toast toast = Toast.makeText(getContext(), getString(R.string.toast_invalid_token), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
                // The input is cleared and the keyboard hidden right away, without waiting for the
                // response.
                comment.setText("");
                hideKeyboard();
            }
        }
    }

    private List<comments> getComments() {
        Log.d("hydepark_id", idItem + "");
        // The false flag is passed unchanged to CustomMObjects; callers here always use the same
        // arguments.
        return CustomMObjects.getAllCommentsList("hydepark", idItem, false);
    }

    private void setupComments() {

        // The adapter is given this same list object, which is why refreshComments must change its
        // contents and not assign a new list.
        commentsList = getComments();
        adapter = new HydeparkCommentsAdapter(commentsList, getActivity());
        adapter.setCommentCallback(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollContainer(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, dragging or settling alike, counts as being scrolled.
                isBeingScrolled = (newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Opens at the newest comment, which is the last position. An empty list skips the scroll.
        if (commentsList.size() > 0) {
            recyclerView.scrollToPosition(commentsList.size() - 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the item id under OBJECT, while onCreate reads the id from the arguments under
        // HYDEPARK_ID.
        outState.putLong(OBJECT, idItem);
        super.onSaveInstanceState(outState);
    }

    private long getLastCommentTimeStamp() {
        // Newest stored comment time for this item, used as the starting point for polls and
        // posts.
        long result = CustomMObjects.getLastTimeStamp("hydepark", idItem);
        Log.d("timestamp", result + "");
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag must be set before the run fires, because syncComments does nothing while
        // isOnScreen is false.
        isOnScreen = true;
        syncHandler.postDelayed(sendData, INTERVAL);
    }

    public void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }

    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();

        // Cleared after super, so poll callbacks still in flight see false and end the chain.
        isOnScreen = false;

    }

    /**
     * Tries the full author name first and then only its last word. For "Chair - Speaker",
     * lastIndexOf gives 6 for '-' and 7 for space, so start is 8 and the lookup uses "Speaker".
     * Without either separator start is 0 and the same name is looked up again. Zero or several
     * matches give -1.
     */
    private long getPersonId(String name) {
        List<lists_elements> list = CustomMObjects.getListElements(name);
        long result;
        if (list.size() == 1) {
            result = list.get(0).getId();
        } else {
            int start = Math.max(name.lastIndexOf("-"), name.lastIndexOf(" ")) + 1; // first character after the last '-' or space

            name = name.substring(start).trim();

            list = CustomMObjects.getListElements(name);

            if (list.size() == 1) {
                result = list.get(0).getId();
            } else {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public void onCommentClicked(comments comment) {
        // look the author up among list elements first, otherwise fetch the app user
        long speakerId = getPersonId(comment.getAuthor());
        // No single list element matched, so the profile is fetched by the comment's app id and
        // its user id cut to an int.
        if (speakerId == -1) {
            AllUser user = new AllUser();
            int usrid = comment.getAppuser_id().intValue();
            user.getUser(comment.getApp_id(), usrid, getCallback(usrid));
        } else {
            Activity a = getActivity();
            ((BaseActivity) a).onShowSpeakers(speakerId);
        }
    }
    
    /**
     * The id is captured so the response can be checked against the logged-in user's id.
     */
    public Callback<ResponseUser> getCallback(final int id){
         return new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {

                // The response is dropped if the fragment was detached while the request was
                // running.
                if (getActivity() == null) {
                    return;
                }
                // A missing body is handled like a network failure, and the throwable passed is
                // null.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                User mUser = response.body().user;
                if (UserPreferences.getInstance().hasUser()) {
                    // If the author is the logged-in user, their own profile opens with this
                    // fragment as its target. Anyone else gets the read-only user screen built
                    // from the fetched user's JSON.
                    if (UserPreferences.getInstance().getId() == id) {
                        WMUserFragment frag = WMUserFragment.newInstance(UserPreferences.getInstance().getName(), null);
                        frag.setTargetFragment(WMHydeparkFragment.this, 0);
                        Activity a = getActivity();
                        if (a != null) {
                            ((BaseActivity) a).attachFragment(frag, WMUserFragment.class.getSimpleName(), true);
                        }
                    } else {
                        WMOtherUserFragment frag = WMOtherUserFragment.newInstance(getString(R.string.toolbar_user), mUser.getUserInJson(), mUser.id);
                        Activity a = getActivity();
                        if (a != null) {
                            ((BaseActivity) a).attachFragment(frag, WMOtherUserFragment.class.getSimpleName(), true);
                        }
                    }
                } else {
                    // Viewing another person's profile needs a login, even after the fetch has
                    // succeeded.
                    hideKeyboard();
                    loginDialog(getString(R.string.hydepark_no_logged_show));
                }

            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                // Shows the failure toast only while the fragment is still attached.
                if (getActivity() != null) {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.show_user_fail), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };
    }

    @Override
    public void onCommentEditClicked(comments comment) {

    }

    @Override
    public void onCommentDeleteClicked(comments comment) {

    }

    @Override
    public String getTitle() {
        // Read from the fragment arguments in onCreate; it is null when the fragment has no
        // arguments.
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
