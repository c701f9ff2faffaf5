/*
 * Shows the signed-in user's own profile: name, email and avatar come from UserPreferences, while
 * social-network links, company and workplace are fetched from the server. A list of recent
 * conversations is also shown, with unread authors highlighted. onCreateView binds the views and
 * setupViews starts two asynchronous loads. getInfo's callback stores the profile fields and calls
 * setInfo to colour and enable the network icons, and CheckMessage.getConversation fills the
 * adapter. Between onResume and onPause a notifications listener feeds unread author ids to the
 * adapter, and tapping a conversation's avatar opens the chat.
 */
package pl.wm.coreguide.modules.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.ValueEventListener;
import com.linkedin.platform.DeepLinkHelper;
import com.linkedin.platform.errors.LIDeepLinkError;
import com.linkedin.platform.listeners.DeepLinkListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.allusers.AllUser;
import pl.wm.coreguide.modules.allusers.AllUserList;
import pl.wm.coreguide.modules.allusers.ResponseUser;
import pl.wm.coreguide.modules.allusers.User;
import pl.wm.coreguide.modules.friendlychat.BodyConversation;
import pl.wm.coreguide.modules.friendlychat.CheckMessage;
import pl.wm.coreguide.modules.friendlychat.ConversationInterface;
import pl.wm.coreguide.modules.friendlychat.FriendlyChatFragment;
import pl.wm.coreguide.modules.friendlychat.MessagesInterface;
import pl.wm.coreguide.modules.friendlychat.Notification;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.hydepark.WMHydeparkFragment;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AuthorMessageAdapter.OnAvatarClick so that rows of the conversation adapter call back
 * into onAvatarClick.
 */
public class WMUserFragment extends SODrawerBaseFragment implements AuthorMessageAdapter.OnAvatarClick {

    public static final String TAG = "WMUserFragment";
    public static final String TITLE = "WMUserFragment.TITLE";
    private static final long FADE_IN_DURATION = 1000;

    /**
     * Menu item ids are plain ints checked in onOptionsItemSelected, so they must differ from any
     * id the base class handles.
     */
    private static final int MENU_EDIT_PROFILE = 417;
    private static final int MENU_LOGOUT = 425;
    private String title;
    private TextView fb_logo;
    private TextView gp_logo;
    private TextView tw_logo;
    private TextView textNewMessage;
    private TextView lnkd_logo;
    private TextView showCompany, showWork;
    private TextView name;
    private NestedScrollView nested;
    private TextView email;
    private ImageView image;
    private RecyclerView recylerAuthor;
    /**
     * Set by setInfo from whether each network value is usable, and passed on to
     * EditProfileFragment by editProfile.
     */
    private boolean inFB;
    private boolean inGP;
    private boolean inTW;
    private boolean inLNKD;
    private long userId;
    private String sName;
    private String mail;
    /**
     * Shared with the adapter, but reassigned whenever a download finishes, so new data reaches
     * the adapter through setData rather than through this reference.
     */
    private List<BodyConversation> bodyConverstionsList = new ArrayList<BodyConversation>();
    /**
     * Author ids reported by the notifications listener; the adapter uses them for bold rows.
     */
    private List<String> idList = new ArrayList<>();
    private AuthorMessageAdapter authorMessageAdapter;
    private ValueEventListener notificationsListener;
    /**
     * Raw network values from the server; setInfo treats null or "-1" as not set.
     */
    private String fb;
    private String gp;
    private String tw;
    private String lnkd;
    private String company;
    private String workplace;

    /**
     * Medium codes given to showProfile to choose the URL prefix.
     */
    private static final int FB = 3;
    private static final int GP = 4;
    private static final int TW = 5;

    /**
     * Only the title is stored in the arguments; subtitle is not kept, and getSubtitle returns the
     * user's name instead.
     */
    public static WMUserFragment newInstance(String title, String subtitle) {
        WMUserFragment result = new WMUserFragment();

        Bundle bundle = new Bundle(1);
        bundle.putString(TITLE, title);
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // User fields are read only when arguments exist, which newInstance guarantees; otherwise
        // they stay 0 or null.
        if (getArguments() != null) {
            userId = UserPreferences.getInstance().getId();
            title = getArguments().getString(TITLE, null);
            sName = UserPreferences.getInstance().getName();
            mail = UserPreferences.getInstance().getEmail();
        }
    }

    @Override
    public void onBackOnScreen() {
        super.onBackOnScreen();
        getInfo();
        if (authorMessageAdapter != null) {
            CheckMessage.getConversation(new ConversationInterface() {
                @Override
                public void conversationDownloader(List<BodyConversation> lastTexts) {
                    bodyConverstionsList.clear();
                    bodyConverstionsList = lastTexts;
                    authorMessageAdapter.setData(bodyConverstionsList);
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bind must run before setupViews, which uses every bound view.
        View view = inflater.inflate(R.layout.fragment_wm_user, container, false);
        bind(view);
        setupViews();
        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items added by other fragments; edit and logout are offered only
        // when a user is signed in.
        menu.clear();

        if (UserPreferences.getInstance().hasUser()) {
            SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_EDIT_PROFILE, R.string.toolbar_action_edit_profile,
                    SOFont.Icon.sod_config);
            SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_LOGOUT, R.string.menus_logout, SOFont.Icon.sod_logout);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else is left to the base class.
        boolean result = true;

        if (item.getItemId() == MENU_EDIT_PROFILE) {
            editProfile();
        } else if (item.getItemId() == MENU_LOGOUT) {
            Activity activity = getActivity();
            if (activity != null) {
                ((BaseActivity) activity).onShowLogout();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned listener is kept so onPause can unregister it, and each resume registers a
        // new one. Null lists are ignored; otherwise the reference is replaced and pushed to the
        // adapter.
        notificationsListener = CheckMessage.getNotifications(new MessagesInterface() {
            @Override
            public void downloadNewMessages(List<String> messagesList) {
                if (messagesList != null) {
                    idList = messagesList;
                    authorMessageAdapter.setBoldData(idList);
                }
            }
        });
        // Reloads the avatar on every resume so an image changed elsewhere appears.
        loadImages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops notification callbacks while the fragment is paused.
        CheckMessage.removeNotifications(notificationsListener);
    }

    private void bind(View view) {

        fb_logo = (TextView) view.findViewById(R.id.facebook);
        gp_logo = (TextView) view.findViewById(R.id.google);
        tw_logo = (TextView) view.findViewById(R.id.twitter);
        lnkd_logo = (TextView) view.findViewById(R.id.linkedin);
        showWork = (TextView) view.findViewById(R.id.show_workplace);
        showCompany = (TextView) view.findViewById(R.id.show_company);
        image = (ImageView) view.findViewById(R.id.image);
        name = (TextView) view.findViewById(R.id.name);
        email = (TextView) view.findViewById(R.id.email);
        textNewMessage = (TextView) view.findViewById(R.id.text_new_messages);
        recylerAuthor = (RecyclerView) view.findViewById(R.id.author_message);
        nested = (NestedScrollView) view.findViewById(R.id.nested);

        // Tapping the avatar opens it in the gallery via onUserImageClicked.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WMUserFragment.this.onUserImageClicked();
            }
        });

    }

    private void setupViews() {
        name.setText(sName);
        email.setText(mail);
        // The new-messages header stays hidden until setupRecycler receives at least one
        // conversation.
        textNewMessage.setVisibility(View.GONE);
        // The adapter starts with the current lists, which are still empty at this point.
        authorMessageAdapter = new AuthorMessageAdapter(bodyConverstionsList, this, idList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recylerAuthor.setLayoutManager(layoutManager);
        recylerAuthor.setAdapter(authorMessageAdapter);
        nested.scrollTo(0, 0);

        getInfo();
        // When conversations arrive, the list reference is replaced before setupRecycler reads it.
        // An empty result leaves the header hidden and the adapter on its initial empty list.
        CheckMessage.getConversation(new ConversationInterface() {
            @Override
            public void conversationDownloader(List<BodyConversation> lastTexts) {
                bodyConverstionsList = lastTexts;
                setupRecycler();
                loadImages();
            }

        });

    }

    public void showProfile(String link, int medium) {

        if (medium == FB) {
            link = "https://www.facebook.com/" + link;

        } else if (medium == GP) {
            link = "https://plus.google.com/" + link;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Opens the stored lnkd value through the LinkedIn SDK's deep-link helper; both success and
     * error callbacks do nothing.
     */
    public void showProfileLNKD() {
        DeepLinkHelper deepLinkHelper = DeepLinkHelper.getInstance();
        deepLinkHelper.openOtherProfile(getActivity(), lnkd, new DeepLinkListener() {
            @Override
            public void onDeepLinkSuccess() {

            }

            @Override
            public void onDeepLinkError(LIDeepLinkError error) {

            }
        });
    }

    /**
     * Reads the user id and app id fresh on each call rather than using userId; the answer arrives
     * later through getCallback.
     */
    public void getInfo() {
        AllUser allUser = new AllUser();
        long id = UserPreferences.getInstance().getId();
        long appId = MConnection.get().getConfiguration().getAppId();
        allUser.getUser(appId, id, getCallback());
    }

    public void setInfo() {
        // The response can arrive after the fragment is detached, when getResources would throw,
        // so nothing is touched then.
        if (getActivity() != null) {

            // All four networks follow one rule: a present value other than "-1" gets the brand
            // colour, is enabled and gets a click listener; otherwise the icon is greyed, disabled
            // and its flag cleared. Listeners read the field at click time.
            if (fb != null && !fb.equals("-1")) {
                fb_logo.setTextColor(getResources().getColor(R.color.facebook));
                inFB = true;

                fb_logo.setEnabled(true);
                fb_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProfile(fb, FB);
                    }
                });
            } else {
                fb_logo.setTextColor(getResources().getColor(R.color.half_shadow));
                fb_logo.setEnabled(false);
                inFB = false;
            }

            if (gp != null && !gp.equals("-1")) {
                gp_logo.setTextColor(getResources().getColor(R.color.google));
                inGP = true;
                gp_logo.setEnabled(true);
                gp_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProfile(gp, GP);
                    }
                });
            } else {
                gp_logo.setTextColor(getResources().getColor(R.color.half_shadow));
                gp_logo.setEnabled(false);
                inGP = false;
            }

            if (tw != null && !tw.equals("-1")) {
                tw_logo.setTextColor(getResources().getColor(R.color.twitter));
                inTW = true;
                tw_logo.setEnabled(true);
                tw_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProfile(tw, TW);
                    }
                });
            } else {
                tw_logo.setTextColor(getResources().getColor(R.color.half_shadow));
                tw_logo.setEnabled(false);
                inTW = false;
            }

            if (lnkd != null && !lnkd.equals("-1")) {
                lnkd_logo.setTextColor(getResources().getColor(R.color.linkedin));
                inLNKD = true;
                lnkd_logo.setEnabled(true);
                lnkd_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProfileLNKD();
                    }
                });
            } else {
                lnkd_logo.setTextColor(getResources().getColor(R.color.half_shadow));
                lnkd_logo.setEnabled(false);
                inLNKD = false;
            }

            // Company and workplace are only ever made visible here, so a later null keeps the
            // previous text on screen.
            if (company != null) {
                showCompany.setVisibility(View.VISIBLE);
                showCompany.setText(company);
            }
            if (workplace != null) {
                showWork.setVisibility(View.VISIBLE);
                showWork.setText(workplace);
            }
        }
    }

    /**
     * A null or empty list leaves both header and adapter untouched; one or more items shows the
     * header and hands the list over.
     */
    public void setupRecycler() {
        if (bodyConverstionsList != null && bodyConverstionsList.size() != 0) {
            if (bodyConverstionsList.size() > 0) {
                textNewMessage.setVisibility(View.VISIBLE);
            }
            authorMessageAdapter.setData(bodyConverstionsList);

        }
    }

    /**
     * Each request gets a new callback; on Android, Retrofit delivers it on the main thread, so
     * setInfo may update views directly.
     */
    public Callback<ResponseUser> getCallback() {
        return new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                // error responses carry no body
                if (response.body() == null || response.body().user == null) {
                    return;
                }
                User user = response.body().user;

                // All six fields are stored before setInfo, which reads them rather than the user
                // object.
                fb = user.social_fb;
                gp = user.social_gp;
                tw = user.social_tw;
                lnkd = user.social_lnkd;
                company = user.company;
                workplace = user.workplace;
                setInfo();
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {

            }
        };
    }


    /**
     * Only acts while attached to an activity, which is cast to BaseActivity to show the chat
     * fragment under the tag "FriendlyChatFragment".
     */
    public void openChat(long targerId, String name) {
        Activity activity = getActivity();
        if (activity != null) {
            FriendlyChatFragment frag = FriendlyChatFragment.newInstance(targerId, name);
            ((BaseActivity) activity).attachFragment(frag, "FriendlyChatFragment", true);
        }
    }

    public void editProfile() {
        Activity activity = getActivity();
        if (activity != null) {
            // The editor is prefilled with the current flags, company and workplace, and gets this
            // fragment as its target.
            EditProfileFragment frag = EditProfileFragment.newInstance(inFB, inGP, inTW, inLNKD, company, workplace);
            frag.setTargetFragment(this, 0);
            ((BaseActivity) activity).attachFragment(frag, "EditProfileFragment", true);
        }

    }

    /**
     * Universal Image Loader shows the placeholder colour while the image is loading.
     */
    private void loadImages(String imageUrl) {
        // Load image, decode it to Bitmap and display Bitmap in ImageView (or any other view
        //  which implements ImageAware interface)
        ImageLoader.getInstance().displayImage(imageUrl, image, SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
}

    private void loadImages() {

        // The URL is read from preferences each time, so a newly saved avatar shows on the next
        // call from onResume or onAvatarChanged.
        String imageUrl = UserPreferences.getInstance().getUserImage();

        loadImages(imageUrl);
    }

    /**
     * Public hook that reloads the avatar from preferences.
     */
    public void onAvatarChanged() {
        loadImages();
    }

    /**
     * Only a signed-in user's picture is opened, titled with the user's name.
     */
    protected void onUserImageClicked() {

        UserPreferences prefs = UserPreferences.getInstance();
        if (prefs.hasUser()) {
            String userTitle = prefs.getName();
            String imageUrl = prefs.getUserImage();
            SOGalleryActivity.start(getActivity(), userTitle, imageUrl);


        }
    }

    /**
     * Without a signed-in user this starts the login screen; otherwise the BaseActivity sets up
     * its avatar view with this fragment.
     */
    protected void changePhoto() {
        if (!UserPreferences.getInstance().hasUser()) {
            SOLoginActivity.start(getContext(), null);
        } else {
            ((BaseActivity) getActivity()).setupUserAvatarView(this);
        }
    }

    @Override
    public void onAvatarClick(int position, List<String> idList) {
        // position indexes bodyConverstionsList, so the adapter's rows must be in the same order
        // as this list. The id comes from the last message's id string and must parse as a long.
        long targetId = Long.parseLong(bodyConverstionsList.get(position).getLastText().getId());
        String name = bodyConverstionsList.get(position).getUser().name;
        openChat(targetId, name);
        // An empty Notification is set first, then one carrying the author ids handed over by the
        // adapter.
        Notification notification = new Notification();
        notification.setAuthors(idList);
        CheckMessage.setNotification(new Notification());
        CheckMessage.setNotification(notification);
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        // Shows an arrow when the target fragment is an AllUserList, FriendlyChatFragment or
        // WMHydeparkFragment. Any other target, or no target, gets the burger.
        Log.i("TEST PARENT FRAGMENT", "" + getParentFragment());
        if (getTargetFragment() != null) {
            if (!(getTargetFragment() instanceof AllUserList)
                    && !(getTargetFragment() instanceof FriendlyChatFragment)
                    && !(getTargetFragment() instanceof WMHydeparkFragment)){
                return DrawerManager.ToolbarMode.BURGER;
            } else
                return DrawerManager.ToolbarMode.ARROW;
        } else
            return DrawerManager.ToolbarMode.BURGER;
    }

    @Override
    public String getTitle() {
        // Title from the arguments; null when the fragment was created without them.
        return title;
    }

    @Override
    public String getSubtitle() {
        // The subtitle is the user's name as read in onCreate.
        return sName;
    }
}
