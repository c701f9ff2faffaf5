/*
 * Shows another user's profile: name, email, avatar, company, workplace and up to four
 * social-network icons, all taken from a JSON user record passed in the fragment arguments.
 * newInstance packs the title, the JSON and a numeric id into the Bundle. onCreate reads them back
 * and uses Gson to copy the parsed user into plain string fields. onCreateView then wires those
 * fields to the layout through bind, setupViews and setOnClickListener, in that order. Tapping an
 * enabled social icon opens the profile, tapping the avatar opens it in the gallery, and the
 * toolbar mail action (shown only when a user is logged in) replaces the screen with a chat for
 * the stored id.
 */
package pl.wm.coreguide.modules.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linkedin.platform.DeepLinkHelper;
import com.linkedin.platform.errors.LIDeepLinkError;
import com.linkedin.platform.listeners.DeepLinkListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.modules.allusers.User;
import pl.wm.coreguide.modules.friendlychat.FriendlyChatFragment;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class WMOtherUserFragment extends SODrawerBaseFragment {

    /**
     * Codes that tell showProfile how to turn a social link into a URL; any other value, such as
     * MEDIUM_TWITTER, makes it use the link unchanged.
     */
    private static final int MEDIUM_FACEBOOK = 3;
    private static final int MEDIUM_GOOGLE = 4;
    private static final int MEDIUM_TWITTER = 5;

    public static final String TAG = "WMOtherUserFragment";

    /**
     * Argument keys are prefixed with TAG, so for example ID is "WMOtherUserFragment.ID".
     */
    public static final String ID = TAG + ".ID";
    public static final String TITLE = TAG + ".TITLE";
    public static final String MESSAGE = TAG + ".MESSAGE";
    public static final String JSON_USER = TAG + ".JSON_USER";
    /**
     * Id of the profile owner, read from the ID argument; openChat() hands it to the chat fragment
     * and it stays 0 when there are no arguments.
     */
    private long userId;

    private RecyclerView recylerAuthor;

    private TextView name;
    private TextView email;
    private TextView textNewMessage;
    private TextView fb_logo;
    private TextView gp_logo;
    private TextView tw_logo;
    private TextView lnkd_logo;
    private TextView showCompany;
    private TextView showWork;

    private ImageView image;

    /**
     * Profile values copied from the parsed user in onCreate and read by setupViews and the click
     * handlers; each stays null when no JSON argument was given.
     */
    private String sName;
    private String mail;
    private String avatar;
    private String title;
    private String company;
    private String workplace;
    private String fb;
    private String gp;
    private String tw;
    private String lnkd;

    private List<User> authorList;
    private List<String> textList;
    private List<String> idList;
    private List<String> dateList;
    private AuthorMessageAdapter authorMessageAdapter;
    private String jsonUser;
    boolean itsYou;

    private static final long FADE_IN_DURATION = 1000L;
    /**
     * Item id given to the send-message toolbar action and matched again in onOptionsItemSelected.
     */
    private static final int MENU_SEND_MESSAGE = 408;

    /**
     * Use this factory method to create a new instance. Activities or other fragments should pass any needed arguments using a
     * {@link Bundle}.
     *
     * @return A new instance of Fragment WMOtherUserFragment.
     */
    public static WMOtherUserFragment newInstance(String title, String userJson, long id) {
        WMOtherUserFragment fragment = new WMOtherUserFragment();
        // Capacity 3 matches the three arguments stored below.
        Bundle args = new Bundle(3);

        args.putString(TITLE, title);
        args.putString(JSON_USER, userJson);
        args.putLong(ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    public WMOtherUserFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        // Title comes from the TITLE argument; the subtitle shows the user's name.
        return title;
    }

    @Override
    public String getSubtitle() {
        return sName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the send-message action never
        // appears.
        setHasOptionsMenu(true);
        authorList = new ArrayList<>();
        textList = new ArrayList<>();
        idList = new ArrayList<>();
        dateList = new ArrayList<>();

        // With no arguments, every profile field stays null and the views show empty text.
        if (getArguments() != null) {
            userId = getArguments().getLong(ID);
            title = getArguments().getString(TITLE, null);
            jsonUser = getArguments().getString(JSON_USER);
            // getUserFromJson would return an empty User for null, but this guard skips parsing
            // entirely, so the fields simply stay null.
            if (jsonUser != null) {
                User user = getUserFromJson(jsonUser);

                this.sName = user.name;
                this.mail = user.email;
                this.avatar = user.avatar;
                this.company = user.company;
                this.workplace = user.workplace;
                this.fb = user.social_fb;
                this.gp = user.social_gp;
                this.tw = user.social_tw;
                this.lnkd = user.social_lnkd;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wm_other_user, container, false);
        // bind must run first, because setupViews and setOnClickListener dereference the views it
        // finds.
        bind(view);
        setupViews();
        setOnClickListener();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, so only this screen's action is shown.
        menu.clear();
        // The mail action is added only when UserPreferences reports a stored user.
        if (UserPreferences.getInstance().hasUser()) {
            SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_SEND_MESSAGE, R.string.toolbar_action_send_message, SOFont.Icon.sod_mail);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // Our action opens the chat and reports the event as consumed; every other item goes to
        // the base class.
        if (itemId == MENU_SEND_MESSAGE) {
            openChat();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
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
        if (itsYou) {
            recylerAuthor = (RecyclerView) view.findViewById(R.id.author_message);
        }

        // Taps on the avatar go to onUserImageClicked, which ignores them when there is no avatar
        // URL.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserImageClicked();
            }
        });
    }

    private void setupViews() {
        name.setText(sName);
        email.setText(mail);

        loadImages(avatar);

        // A social id counts as present unless it is null or "-1". Present ids get the network's
        // colour and an enabled icon; a disabled icon does not fire its click listener, so
        // showProfile only runs for present ids.
        if (fb != null && !fb.equals("-1")) {
            fb_logo.setTextColor(getResources().getColor(R.color.facebook));
            fb_logo.setEnabled(true);
        } else {
            fb_logo.setEnabled(false);
        }

        if (gp != null && !gp.equals("-1")) {
            gp_logo.setTextColor(getResources().getColor(R.color.google));
            gp_logo.setEnabled(true);
        } else {
            gp_logo.setEnabled(false);
        }

        if (tw != null && !tw.equals("-1")) {
            tw_logo.setTextColor(getResources().getColor(R.color.twitter));
            tw_logo.setEnabled(true);
        } else {
            tw_logo.setEnabled(false);
        }

        if (lnkd != null && !lnkd.equals("-1")) {
            lnkd_logo.setTextColor(getResources().getColor(R.color.linkedin));
            lnkd_logo.setEnabled(true);
        } else {
            lnkd_logo.setEnabled(false);
        }

        // Company and workplace rows become visible only for non-null values; otherwise they keep
        // the visibility set in the layout.
        if (company != null) {
            showCompany.setVisibility(View.VISIBLE);
            showCompany.setText(company);
        }

        if (workplace != null) {
            showWork.setVisibility(View.VISIBLE);
            showWork.setText(workplace);
        }
    }


    public void setOnClickListener() {

        // Each listener reads its field at tap time, not at the moment it is set.
        fb_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile(fb, MEDIUM_FACEBOOK);
            }
        });

        gp_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile(gp, MEDIUM_GOOGLE);
            }
        });

        tw_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfile(tw, MEDIUM_TWITTER);
            }
        });

        lnkd_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfileLNKD();
            }
        });
    }


    public void showProfile(String link, int medium) {

        String page;

        if (medium == MEDIUM_FACEBOOK) {
            page = "https://www.facebook.com/" + link;
        } else if (medium == MEDIUM_GOOGLE) {
            page = "https://plus.google.com/" + link;
        } else {
            page = link;
        }
        // ACTION_VIEW lets the system choose an app for the URL; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(page));
        startActivity(intent);
    }


    public void showProfileLNKD() {

        // Passes the stored LinkedIn id to the SDK's deep-link helper; the listener is empty, so
        // both success and error are ignored.
        DeepLinkHelper linkHelper = DeepLinkHelper.getInstance();
        linkHelper.openOtherProfile(getActivity(), lnkd, new DeepLinkListener() {
            @Override
            public void onDeepLinkSuccess() {
            }

            @Override
            public void onDeepLinkError(LIDeepLinkError error) {
            }
        });
    }


    /**
     * Returns an empty User for null input, and otherwise Gson's mapping of the JSON onto User's
     * fields.
     */
    private static User getUserFromJson(String jsonMD) {
        User user;

        if (jsonMD == null) {
            user = new User();

        } else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the type; for the non-generic User this is
            // the same as User.class.
            Type type = new TypeToken<User>() {
            }.getType();
            user = gson.fromJson(jsonMD, type);
        }

        return user;
    }


    public void openChat() {
        // Opens a chat with the profile owner, using the id taken from the arguments.
        openChat(userId);
    }

    public void openChat(long targerId) {

        Activity activity = getActivity();
        // getActivity() is null while the fragment is detached, and then nothing happens.
        // Otherwise the host is assumed to be a BaseActivity, and the cast fails if it is not.
        if (activity != null) {
            // The chat fragment receives the target id and this profile's display name.
            FriendlyChatFragment frag = FriendlyChatFragment.newInstance(targerId, this.sName);
            ((BaseActivity) activity).attachFragment(frag, "FriendlyChatFragment", true);
        }
    }

    private void loadImages(String userImageUrl) {
        // Loads the avatar URL into the image view, with the placeholder colour passed to the
        // shared display options.
        ImageLoader.getInstance().displayImage(userImageUrl, image, SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
    }

    protected void onUserImageClicked() {
        // A null or empty avatar URL leaves nothing to show full size, so the tap is ignored.
        if (avatar != null && avatar.length() > 0)
            SOGalleryActivity.start(getActivity(), sName, avatar);
    }


}
