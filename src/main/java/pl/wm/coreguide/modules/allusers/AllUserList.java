/*
 * Fragment that lists all users sorted by name, loaded when its view is created. onCreateView
 * binds the recycler and fast scroller, then starts the request; the callback sorts the users and
 * builds the adapter. Tapping a row opens the signed-in user's own profile or another user's
 * profile, and the send-message button opens a chat, each pushed through the host BaseActivity.
 * The toolbar chat item goes back to the previous screen.
 */
package pl.wm.coreguide.modules.allusers;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.modules.friendlychat.FriendlyChatFragment;
import pl.wm.coreguide.modules.user.WMOtherUserFragment;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.mobilneapi.data.user.UserPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllUserList extends SODrawerBaseFragment implements AllUserAdapter.OnItemClicked {

    public static final String TAG = "AllUserList";
    private static final int MENU_ITEM = 301 ;
    private RecyclerView usersList;
    private AllUserAdapter allUserAdapter;
    private FastScroller fastScroller;

    public static AllUserList newInstance() {
        AllUserList result = new AllUserList();
        // Empty argument bundle, since the fragment reads no arguments.
        Bundle bundle = new Bundle(0);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alluser_list, container, false);
        bind(view);
        setupViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, so only the chat
        // item with id MENU_ITEM remains.
        menu.clear();
        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM, R.string.toolbar_action_chat, SOFont.Icon.sod_chat);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        if (MENU_ITEM == item.getItemId()){
            // The chat item opens no chat here; it only goes back, as if the back button were
            // pressed.
            getActivity().onBackPressed();
        }else{
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    public void bind(View v){
        usersList = (RecyclerView) v.findViewById(R.id.allUser);
        fastScroller = (FastScroller) v.findViewById(R.id.fastscroller);
    }

    public void setupViews(){
        // A new client and request each time setupViews runs, so the list is fetched again
        // whenever the view is recreated, for example after returning from the back stack.
        AllUser allUser = new AllUser();
        allUser.getAllUsers(getCallback());
    }

    public  Callback<ResponseUser> getCallback(){
        return new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                // Error responses have no body
                if (response.body() != null && response.body().users != null) {
                    setRecycler(response.body().users);
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                // getActivity is null once the fragment has been detached before the request
                // fails, in which case no toast is shown.
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    public Comparator<User> COMPARATOR = new Comparator<User>() {
        @Override
        public int compare(final User o1, final User o2) {
            // Case is ignored, so "bob" sorts before "Carl"; a user with a null name makes the
            // sort throw.
            return o1.name.compareToIgnoreCase(o2.name);
        }
    };

    public void setRecycler(List<User> users){
        // The list is sorted in place and then given to the adapter as is, so row order and bubble
        // letters both follow this order.
        Collections.sort(users, COMPARATOR);

        allUserAdapter = new AllUserAdapter(users, getContext(), this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        usersList.setLayoutManager(layoutManager);
        usersList.setItemAnimator(new DefaultItemAnimator());
        usersList.setAdapter(allUserAdapter);

        fastScroller.setRecyclerView(usersList);
    }



    @Override
    public void onUserClick(User user) {
        Activity activity = getActivity();
        if(activity != null) {
            // getId returns a Long that is unboxed here to compare with the row's id. A match
            // opens the own-profile screen with the stored name rather than the row's data.
            if(UserPreferences.getInstance().getId().longValue() == user.id) {
                WMUserFragment frag = WMUserFragment.newInstance(UserPreferences.getInstance().getName(), null);
                frag.setTargetFragment(this, 0);
                ((BaseActivity) activity).attachFragment(frag, "WMUserFragment", true);
            }else{
            // Any other user is passed on as JSON together with their id.
            WMOtherUserFragment frag = WMOtherUserFragment.newInstance(getString(R.string.toolbar_user), user.getUserInJson(), user.id);
                ((BaseActivity) activity).attachFragment(frag, "WMOtherUserFragment", true);
            }
        }
    }

    @Override
    public void sendMessageClick(long id, String name) {
        Activity activity = getActivity();
        if (activity != null) {
            // The chat is opened with the row's user id and name as the adapter supplied them.
            FriendlyChatFragment frag = FriendlyChatFragment.newInstance(id, name);
            ((BaseActivity) activity).attachFragment(frag, "FriendlyChatFragment", true);
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.all_user);
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
