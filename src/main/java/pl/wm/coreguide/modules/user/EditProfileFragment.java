/*
 * Edits the signed-in user's profile: company and workplace text fields, plus links to four social
 * accounts. newInstance puts the starting link flags and texts in the argument bundle; onCreate
 * reads them back, and setupViews colours each logo by its flag. Tapping a linked logo asks
 * whether to unlink it, and tapping an unlinked one starts that provider's sign-in, whose success
 * handler sends the account value to the server through AllUser. Every server call gets its
 * callback from getCallback, which repaints the views and, on failure, restores the link flags
 * captured when the callback was made. onActivityResult must forward sign-in results to every
 * provider SDK.
 */
package pl.wm.coreguide.modules.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.LinkedInProfil;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.lang.reflect.Type;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.modules.allusers.AllUser;
import pl.wm.coreguide.modules.allusers.User;
import pl.wm.coreguide.modules.login.FacebookManager;
import pl.wm.coreguide.modules.login.GooglePlusHandler;
import pl.wm.coreguide.modules.login.LoginActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileFragment extends SODrawerBaseFragment implements LoginActivity, GooglePlusHandler.GoogleLoginCallback {

    public static final String TAG = EditProfileFragment.class.getSimpleName();

    /**
     * Argument keys are built from TAG; newInstance writes them and onCreate reads them back.
     */
    public static final String INFB = TAG + ".INFB";
    public static final String INGP = TAG + ".INGP";
    public static final String INTW = TAG + ".INTW";
    public static final String INLNKD = TAG + ".INLNKD";
    public static final String COMPANY = TAG + ".COMPANY";
    public static final String WORKPLACE = TAG + ".WORKPLACE";

    /**
     * Item id of the save action; onCreateOptionsMenu adds it and onOptionsItemSelected matches
     * it.
     */
    private static final int MENU_EDIT_PROFILE = 0x1AB;

    private CallbackManager callbackManager;

    private GooglePlusHandler googlePlusHandler;

    private TwitterLoginButton tweet;

    /**
     * Whether each provider is linked. A flag is flipped as soon as a link or unlink request is
     * sent, and the failure handler from getCallback rolls it back.
     */
    private boolean inFB;
    private boolean inGP;
    private boolean inTW;
    private boolean inLNKD;

    /**
     * Codes passed to delLink to choose which provider's link is cleared.
     */
    private static final int FACEBOOK = 1;
    private static final int GOOGLE = 2;
    private static final int TWITTER = 3;
    private static final int LNKD = 4;

    private String sCompany;
    private String sWorkplace;

    private EditText company;
    private EditText workplace;

    private TextView hintCompany;
    private TextView hintWorkplace;

    private TextView fb_logo;
    private TextView gp_logo;
    private TextView tw_logo;
    private TextView lnkd_logo;


    /**
     * Read once when the fragment object is constructed, so MConnection must already be configured
     * by then. It is the first argument of every social link update.
     */
    private final int appId = MConnection.get().getConfiguration().getAppId();



    /**
     * Packs the starting link states and profile texts into the arguments bundle, which Android
     * keeps across fragment recreation; onCreate unpacks it.
     */
    public static EditProfileFragment newInstance(boolean inFB, boolean inGP, boolean inTW, boolean inLNKD, String company, String workplace) {
        final EditProfileFragment result = new EditProfileFragment();

        final Bundle bundle = new Bundle(6);
        bundle.putBoolean(INFB, inFB);
        bundle.putBoolean(INGP, inGP);
        bundle.putBoolean(INTW, inTW);
        bundle.putBoolean(INLNKD, inLNKD);
        bundle.putString(COMPANY, company);
        bundle.putString(WORKPLACE, workplace);


        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment and disconnected in onStop; onActivityResult passes it Google
        // sign-in results.
        googlePlusHandler = new GooglePlusHandler(this, this);

        // Facebook's callback manager, exposed through getCallbackManager and fed sign-in results
        // in onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        if (getArguments() != null) {
            inFB = getArguments().getBoolean(INFB);
            inGP = getArguments().getBoolean(INGP);
            inTW = getArguments().getBoolean(INTW);
            inLNKD = getArguments().getBoolean(INLNKD);
            // A missing or null text becomes an empty string, which setupViews needs because it
            // takes the length of both texts.
            sCompany = getArguments().getString(COMPANY, "");
            sWorkplace = getArguments().getString(WORKPLACE, "");


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // bind must run first, because setupViews and the click listeners use the bound views.
        // twitterClicked only registers the Twitter button's result callback; it does not start
        // sign-in.
        bind(view);
        setupViews();
        setOnClickListener();
        twitterClicked();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        googlePlusHandler.disconnect();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Any items already in the menu are dropped first, and the save action is added only when
        // a user is stored.
        menu.clear();
        if (UserPreferences.getInstance().hasUser()) {
            SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_EDIT_PROFILE, R.string.toolbar_action_save, SOFont.Icon.sod_save);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == MENU_EDIT_PROFILE) {
            long id = MConnection.get().getConfiguration().getAppId();

            // The field texts are copied into sCompany and sWorkplace, so a later setupViews
            // repaint shows what was saved rather than the starting arguments.
            sCompany = company.getText().toString();
            sWorkplace = workplace.getText().toString();

            AllUser changes = new AllUser();
            // The result arrives in the getCallback handler. No link flag changes here, so a
            // failed save restores each flag to the value it already has.
            changes.setUser(id, sCompany, sWorkplace, getCallback());

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void bind(View v) {
        hintCompany = (TextView) v.findViewById(R.id.hint_company);
        hintWorkplace = (TextView) v.findViewById(R.id.hint_workplace);
        company = (EditText) v.findViewById(R.id.company);
        workplace = (EditText) v.findViewById(R.id.workplace);
        fb_logo = (TextView) v.findViewById(R.id.facebook);
        gp_logo = (TextView) v.findViewById(R.id.google);
        tw_logo = (TextView) v.findViewById(R.id.twitter);
        lnkd_logo = (TextView) v.findViewById(R.id.linkedin);
        tweet = (TwitterLoginButton) v.findViewById(R.id.twitter_login_button);
    }

    public void setupViews() {
        if (inFB){
            fb_logo.setTextColor(getResources().getColor(R.color.facebook));
        } else {
            fb_logo.setTextColor(getResources().getColor(R.color.half_shadow));
        }
        if (inGP){
            gp_logo.setTextColor(getResources().getColor(R.color.google));
        } else {
            gp_logo.setTextColor(getResources().getColor(R.color.half_shadow));
        }
        if (inTW){
            tw_logo.setTextColor(getResources().getColor(R.color.twitter));
        } else {
            tw_logo.setTextColor(getResources().getColor(R.color.half_shadow));
        }
        if (inLNKD){
            lnkd_logo.setTextColor(getResources().getColor(R.color.linkedin));
        } else {
            lnkd_logo.setTextColor(getResources().getColor(R.color.half_shadow));
        }

        workplace.setText(sWorkplace);
        workplace.setSelection(sWorkplace.length());
        company.setText(sCompany);
        company.setSelection(sCompany.length());
    }

    /**
     * Takes a copy of the link flags at the moment it is called, and every caller calls it before
     * flipping a flag. Example: unlinking Facebook captures prevFB = true, then sets inFB = false;
     * if the request fails, inFB goes back to true and the logo is repainted in Facebook colour.
     */
    public Callback<User> getCallback() {
        final boolean prevFB = inFB;
        final boolean prevGP = inGP;
        final boolean prevTW = inTW;
        final boolean prevLNKD = inLNKD;
        return new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A response that isn't successful goes through the failure path, so the flags
                // roll back and the toast reads, for example, "HTTP 500".
                if (!response.isSuccessful()) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                Activity activity = getActivity();
                // The reply may arrive after the fragment has left its activity, so the views are
                // touched only while it is still attached.
                if (activity != null) {
                    KeyboardUtil.hideKeyboard(activity);
                    Toast toast = Toast.makeText(getContext(), getString(R.string.edit_ok),
                        Toast.LENGTH_SHORT);
                    toast.show();
                    setupViews();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                inFB = prevFB;
                inGP = prevGP;
                inTW = prevTW;
                inLNKD = prevLNKD;
                Activity activity = getActivity();
                if (activity != null) {
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null to makeText.
                    Toast.makeText(getContext(), String.valueOf(t.getMessage()),
                        Toast.LENGTH_SHORT).show();
                    setupViews();
                }
            }
        };
    }


    /**
     * Each logo toggles its provider. A linked logo asks to unlink; an unlinked one starts
     * sign-in. For Twitter, sign-in starts by clicking the TwitterLoginButton, so the callback
     * registered in twitterClicked receives the result.
     */
    public void setOnClickListener(){
        fb_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inFB) {
                    delLink(FACEBOOK);
                } else {
                    facebookClicked();
                }
            }
        });
        gp_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inGP) {
                    delLink(GOOGLE);
                } else {
                    googleClicked();
                }
            }
        });

        tw_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inTW) {
                    delLink(TWITTER);
                } else {
                    tweet.performClick();
                }
            }
        });

        lnkd_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inLNKD) {
                    delLink(LNKD);
                } else {
                    linkedInCliked();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same result goes to the Facebook manager, the Google handler, the Twitter button and
        // the LinkedIn session, so whichever of them launched the activity gets its answer back.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        googlePlusHandler.onActivityResult(requestCode, resultCode, data);
        tweet.onActivityResult(requestCode, resultCode, data);
        LISessionManager.getInstance(getContext()).onActivityResult(getActivity(),
                requestCode, resultCode, data);
    }



    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }


    public void facebookClicked() {
        FacebookManager.login(this);
    }

    public void googleClicked() {
        googlePlusHandler.launchAccountPicker();
    }

    public void twitterClicked() {
        // Success passes the session to onTWSuccess; failure is ignored and leaves the flag
        // unchanged.
        tweet.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                final TwitterSession session = result.data;
                onTWSuccess(session);
            }

            @Override
            public void failure(TwitterException e) {
            }
        });
    }

    public void linkedInCliked() {
        // Asks for basic-profile access. After authorization it fetches the member's profile JSON,
        // parses it into a LinkedInProfil and passes it to onLNKDSuccess. Auth and API errors are
        // ignored, so the link state stays as it was.
        LISessionManager.getInstance(getContext()).init(getActivity(), buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                String url = "https://api.linkedin.com/v1/people/~";
                APIHelper apiHelper = APIHelper.getInstance(getContext());
                apiHelper.getRequest(getContext(), url, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        LinkedInProfil user = getLinkedInProfilFromJson(apiResponse.getResponseDataAsString());
                        onLNKDSuccess(user);
                    }
                    @Override
                    public void onApiError(LIApiError LIApiError) {
                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {
            }
        }, true);
    }

    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE);
    }

    /**
     * Asks for confirmation before unlinking. On yes, it sends "-1" as the chosen provider's
     * account value and marks that provider unlinked at once; getCallback is called before the
     * flag changes, so a failure can restore it.
     */
    public void delLink(final int media) {
        new AlertDialog.Builder(getContext())
            .setTitle(getString(R.string.social_media_linked))
            .setMessage(getString(R.string.delete_social_media))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AllUser changes = new AllUser();
                    // A code other than the four constants sends nothing and changes no flag.
                    switch (media) {
                        case FACEBOOK:
                            changes.setUserSocialFB(appId, "-1", getCallback());
                            inFB = false;
                            break;
                        case GOOGLE:
                            changes.setUserSocialGP(appId, "-1", getCallback());
                            inGP = false;
                            break;
                        case TWITTER:
                            changes.setUserSocialTW(appId, "-1", getCallback());
                            inTW = false;
                            break;
                        case LNKD:
                            changes.setUserSocialLNKD(appId, "-1", getCallback());
                            inLNKD = false;
                            break;
                    }
                }
            })
            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            })
            .show();
    }

    public void onLNKDSuccess(LinkedInProfil profil) {
        AllUser changes = new AllUser();
        // The LinkedIn profile id is stored as the account value, and the link is marked before
        // the reply arrives.
        changes.setUserSocialLNKD(appId, profil.id, getCallback());
        inLNKD = true;
    }

    public void onTWSuccess(TwitterSession session) {
        String accesToken = "https://twitter.com/" + session.getUserName();
        AllUser changes = new AllUser();
        changes.setUserSocialTW(appId, accesToken, getCallback());
        inTW = true;
    }

    @Override
    public void onFBSuccess(AccessToken token) {
        AllUser changes = new AllUser();
        // Facebook is stored as the token's user id.
        String accesToken = token.getUserId();
        changes.setUserSocialFB(appId, accesToken, getCallback());
        inFB = true;
    }

    @Override
    public void onGoogleSuccess(String name, GoogleSignInAccount acc) {
        AllUser changes = new AllUser();
        // Google is stored as the account's id; the display name is not used.
        String accesToken = acc.getId();
        changes.setUserSocialGP(appId, accesToken, getCallback());
        inGP = true;
    }


    @Override
    public String getTitle() {
        return getString(R.string.edit_profile);
    }

    @Override
    public void notifyOnStatusChange(boolean loggedOn) {

    }

    @Nullable
    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onGoogleLoginCompleted(String name, GoogleSignInAccount account) {
        // Called with the picked Google account and handled like any other successful Google
        // sign-in.
        onGoogleSuccess(name, account);
    }

    /**
     * Returns null for null input; otherwise Gson maps the fields of the JSON response onto a
     * LinkedInProfil.
     */
    private static LinkedInProfil getLinkedInProfilFromJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        Gson gson = new Gson();

        Type listType = new TypeToken<LinkedInProfil>() {
        }.getType();

        return gson.fromJson(jsonString, listType);
    }

}
