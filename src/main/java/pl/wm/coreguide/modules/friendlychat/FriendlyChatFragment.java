/*
 * Runs a one-to-one chat screen between the logged-in user and the target user given to
 * newInstance. Both sides share a Firebase channel named from their two ids. A child listener
 * appends each message to the list the adapter shows and scrolls to the end. Sending a message
 * pushes it to that channel, adds the sender to the target's notification list and updates
 * conversation summaries through CheckMessage. Tapping a message fetches its author and opens
 * either the user's own profile or another user's profile. onCreate prepares the list and ids that
 * onCreateView then relies on through setupViews.
 */
package pl.wm.coreguide.modules.friendlychat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.allusers.AllUser;
import pl.wm.coreguide.modules.allusers.ResponseUser;
import pl.wm.coreguide.modules.allusers.User;
import pl.wm.coreguide.modules.user.WMOtherUserFragment;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendlyChatFragment extends SODrawerBaseFragment implements
        GoogleApiClient.OnConnectionFailedListener, FriendlyChatAdapter.OnItemClicked {

    private String lastTextToMe;
    /**
     * Text of the message this user last sent. It is set before setConversation because the
     * asynchronous conversation callback reads it later.
     */
    private String lastTextToTarget;

    private ProgressBar mProgressBar;
    private Button mSendButton;
    private RecyclerView mMessageRecyclerView;
    private ImageView mAddMessageImageView;
    private LinearLayoutManager mLinearLayoutManager;
    private EditText mMessageEditText;
    private SharedPreferences mSharedPreferences;
    private GoogleApiClient mGoogleApiClient;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Shared by reference with the adapter, so appending here followed by notifyDataSetChanged
     * updates the screen.
     */
    List<FriendlyMessage> friendlyMessageList;
    public static final String TAG = "FriendlyChatFragment";
    public static final String TARGET_ID = "FriendlyChatFragment.TARGET_ID";
    public static final String TITLE = "FriendlyChatFragment.TITLE";
    private DatabaseReference mFirebaseDatabaseReference;

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private long targetId;
    private String title;
    /**
     * String forms of the two ids, fixed in onCreate and used as keys in CheckMessage calls and
     * list comparisons.
     */
    private String sUserId;
    private String sTargetId;

    private FriendlyChatAdapter friendlyChatAdapter;

    private final static String MESSAGE_URL = "http://friendlychat.firebase.google.com/message/";
    /**
     * Kept so the channel listener can be removed in onDestroyView and onBackPressed.
     */
    private ChildEventListener childEventListener;

    public static FriendlyChatFragment newInstance(long id, String title) {
        FriendlyChatFragment result = new FriendlyChatFragment();
        Bundle bundle = new Bundle(2);
        bundle.putLong(TARGET_ID, id);
        bundle.putString(TITLE, title);
        result.setArguments(bundle);
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friendly_chat, container, false);
        bind(view);
        setupViews();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before super runs.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here, before onCreateView, so setDatabaseReferenceAndAdapter can clear and fill
        // it.
        friendlyMessageList = new ArrayList<>();
        if (getArguments() != null) {
            targetId = getArguments().getLong(TARGET_ID);
            title = getArguments().getString(TITLE);
        }
        sUserId = Long.toString(UserPreferences.getInstance().getId());
        sTargetId = Long.toString(targetId);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        auth = FirebaseAuth.getInstance();
        // Registered in onResume and removed in onStop.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };

        // Connected in onResume and disconnected in onPause.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
    }

    public void bind(View v) {
        this.mSendButton = (Button) v.findViewById(R.id.sendButton);
        this.mAddMessageImageView = (ImageView) v.findViewById(R.id.addMessageImageView);
        this.mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        this.mMessageRecyclerView = (RecyclerView) v.findViewById(R.id.messageRecyclerView);
        this.mMessageEditText = (EditText) v.findViewById(R.id.messageEditText);
    }

    public void setupViews() {
        this.mLinearLayoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end fills rows from the bottom, so a short conversation sits just
        // above the input box.
        this.mLinearLayoutManager.setStackFromEnd(true);
        this.mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        this.mProgressBar.setVisibility(ProgressBar.INVISIBLE);
        this.mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        this.mAddMessageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        this.mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input keeps Send disabled; for example, "  " trims to length 0.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Runs after bind so the listener callbacks find the RecyclerView already set up.
        setDatabaseReferenceAndAdapter();
    }

    /**
     * Builds a message from the input text and the stored name, avatar and id, then writes it to
     * the channel. The message shows up locally only when the channel listener reports the new
     * child. Clearing the input afterwards fires the TextWatcher, which disables Send again.
     */
    public void sendMessage() {
        String text = mMessageEditText.getText().toString();
        String userName = UserPreferences.getInstance().getName();
        String avatar = UserPreferences.getInstance().getUserImage();
        FriendlyMessage friendlyMessage =
                new FriendlyMessage(text, userName, avatar, UserPreferences.getInstance().getId().toString());

        // push() creates a new child key. Firebase's keys sort in creation order, so onChildAdded
        // delivers messages in the order they were sent.
        mFirebaseDatabaseReference.child(getChannel()).push().setValue(friendlyMessage);
        lastTextToTarget = text;
        setNotification();
        setConversation();
        mMessageEditText.setText("");
    }

    /**
     * Reads the target's notification list, adds the sender's id only if it is absent, and writes
     * the list back. For example, with user 12, ["7"] becomes ["7","12"]; sending again leaves
     * ["7","12"] unchanged.
     */
    public void setNotification() {
        CheckMessage.getNotification(sTargetId, new MessagesInterface() {
            @Override
            public void downloadNewMessages(List<String> messagesList) {
                if (!messagesList.contains(sUserId))
                    messagesList.add(sUserId);
                CheckMessage.setNotification(sTargetId, getNotification(messagesList));
            }
        });
    }

    /**
     * Only a conversation interface whose myId equals sUserId writes anything. With these arguments
     * that is the second call, which writes the target's list.
     */
    public void setConversation() {
        CheckMessage.getConversation(getConversationInterface(sTargetId, sUserId));
        CheckMessage.getConversation(sTargetId, getConversationInterface(sUserId, sTargetId));
    }

    /**
     * When myId matches the current user, the returned callback fetches that user's profile and
     * pairs it with lastTextToTarget as one conversation entry. It then writes the whole list
     * under childId. Any existing entry whose last-text id equals myId is removed first, so each
     * sender keeps at most one entry and the updated one moves to the end.
     */
    public ConversationInterface getConversationInterface(final String myId, final String childId) {
        ConversationInterface conversationInterface = new ConversationInterface() {
            @Override
            public void conversationDownloader(final List<BodyConversation> bodyConversation) {
                if (myId.equals(sUserId)) {
                    getUser(new MBaseCallback<ResponseUser>() {
                        @Override
                        protected void onMSuccess(ResponseUser object) {
                            LastText lastText = getLastText(myId, lastTextToTarget);
                            List<String> listId = new ArrayList<>();
                            for (BodyConversation bc : bodyConversation) listId.add(bc.getLastText().getId());
                            if (!listId.contains(myId)) bodyConversation.add(getBodyConversation(lastText, object.user));
                            else {
                                // indexOf returns an int, so this calls remove by index. For
                                // example, ids ["12","5"] with myId "12" drop index 0, and the new
                                // entry is appended, giving ["5","12"].
                                bodyConversation.remove(listId.indexOf(myId));
                                bodyConversation.add(getBodyConversation(lastText, object.user));
                            }
                            CheckMessage.setConversation(childId, getConversation(bodyConversation));
                        }

                        @Override
                        public void onMError(String errorMsg) {

                        }
                    });
                }
            }
        };
        return conversationInterface;
    }

    /**
     * Removes every occurrence of the target's id from the current user's notification list and
     * writes it back. The do-while removes once before testing. For example, ["3","9","3"] with
     * target "3" becomes ["9"]; a list without "3" is written back unchanged.
     */
    public void deleteNotification() {
        CheckMessage.getNotification(new MessagesInterface() {
            @Override
            public void downloadNewMessages(List<String> messagesList) {
                do {
                    messagesList.remove(sTargetId);
                } while (messagesList.contains(sTargetId));
                CheckMessage.setNotification(getNotification(messagesList));
            }
        });
    }

    public LastText getLastText(String id, String text) {
        LastText lastText = new LastText();
        lastText.setId(id);
        lastText.setText(text);
        return lastText;
    }

    public BodyConversation getBodyConversation(LastText lastText, User user) {
        BodyConversation bodyConversation = new BodyConversation();
        bodyConversation.setLastText(lastText);
        bodyConversation.setUser(user);
        return bodyConversation;
    }

    public void getUser(MBaseCallback<ResponseUser> baseCallback) {
        long id = UserPreferences.getInstance().getId();
        AllUser allUser = new AllUser();
        allUser.getUser(MConnection.get().getConfiguration().getAppId(), id, baseCallback);
    }

    /**
     * The authors list of the new object is cleared and then replaced by the given list.
     */
    public Conversation getConversation(List<BodyConversation> bodyConversation) {
        Conversation conversation = new Conversation();
        conversation.getAuthors().clear();
        conversation.setAuthors(bodyConversation);
        return conversation;
    }

    public Notification getNotification(List<String> messagesList) {
        Notification notification = new Notification();
        notification.getAuthors().clear();
        notification.setAuthors(messagesList);
        return notification;
    }

    /**
     * Resets the message list and adapter, then listens on this chat's channel. Firebase calls
     * onChildAdded once for each message already stored and again for each new one. With no stored
     * messages, no adapter is attached until the first message arrives.
     */
    public void setDatabaseReferenceAndAdapter() {

        this.mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        friendlyMessageList.clear();
        friendlyChatAdapter = null;

        childEventListener = mFirebaseDatabaseReference.child(getChannel()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Stores the same listener instance that addChildEventListener returns.
                childEventListener = this;
                // A snapshot that cannot be mapped to FriendlyMessage is skipped; the adapter is
                // still created or notified below.
                try {
                    FriendlyMessage friendlyMessage = dataSnapshot.getValue(FriendlyMessage.class);
                    friendlyMessageList.add(friendlyMessage);
                } catch (Exception e) {
                }
                // The first callback creates the adapter and attaches it without scrolling and
                // without calling deleteNotification. Every later callback refreshes the rows,
                // scrolls and clears notifications.
                if (friendlyChatAdapter == null) {
                    friendlyChatAdapter = new FriendlyChatAdapter(getContext(), friendlyMessageList, FriendlyChatFragment.this);
                    setAdapter();
                } else {
                    friendlyChatAdapter.notifyDataSetChanged();
                    scrollRecycler();
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sets the layout manager again before attaching the adapter.
     */
    public void setAdapter() {
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(friendlyChatAdapter);
    }

    /**
     * Scrolls to the last index; with 5 items that is position 4. It then removes this target from
     * the user's notifications, since the new messages are now on screen.
     */
    public void scrollRecycler() {
        int i = friendlyChatAdapter.getItemCount();
        mMessageRecyclerView.scrollToPosition(i - 1);
        deleteNotification();
    }

    /**
     * The smaller id comes first, so both participants derive the same channel name. For example,
     * user 12 with target 7 gives "7_12", and user 7 with target 12 also gives "7_12". Equal ids
     * give "12_12".
     */
    public String getChannel() {
        long id = UserPreferences.getInstance().getId();
        return targetId > id ? id + "_" + targetId : targetId + "_" + id;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        auth.addAuthStateListener(authStateListener);
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) auth.removeAuthStateListener(authStateListener);
    }

    @Override
    public void onDestroyView() {
        // Detaches the channel listener so later messages do not reach a destroyed RecyclerView.
        // getChannel recomputes the same path from the stored ids.
        if (childEventListener != null)
            mFirebaseDatabaseReference.child(getChannel()).removeEventListener(childEventListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(getContext(), "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public  DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Detaches the channel listener when the user leaves with Back, then returns false.
        if (childEventListener != null)
            mFirebaseDatabaseReference.child(getChannel()).removeEventListener(childEventListener);
        return false;
    }

    @Override
    public void onHumanClicked(long id) {
        AllUser allUser = new AllUser();
        allUser.getUser(MConnection.get().getConfiguration().getAppId(), id, getCallback(id));
    }

    /**
     * An empty response body is handled like a failure and shows a toast. If the id is the
     * logged-in user's own, the user's own profile fragment opens with this fragment as its
     * target. Otherwise another user's profile opens with that user's JSON and id. The activity
     * null checks cover responses that arrive after the fragment has detached.
     */
    public Callback<ResponseUser> getCallback(final long id) {
        return new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                if (response.body() == null) {
                    // Passing null as the throwable reuses the failure toast; onFailure does not
                    // read t.
                    onFailure(call, null);
                    return;
                }
                User user = response.body().user;
                if (UserPreferences.getInstance().getId() == id) {
                    WMUserFragment frag = WMUserFragment.newInstance(UserPreferences.getInstance().getName(), null);
                    frag.setTargetFragment(FriendlyChatFragment.this, 0);
                    Activity activity = getActivity();
                    if (activity != null)
                        ((BaseActivity)activity).attachFragment(frag, "WMUserFragment", true);
                } else {
                    WMOtherUserFragment frag = WMOtherUserFragment.newInstance(getString(R.string.toolbar_user), user.getUserInJson(), user.id);
                    Activity activity = getActivity();
                    if (activity != null)
                        ((BaseActivity)activity).attachFragment(frag, "WMOtherUserFragment", true);
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                Toast toast = Toast.makeText(getContext(),
                        getString(R.string.show_user_fail), Toast.LENGTH_SHORT);
                toast.show();
            }
        };
    }
}
