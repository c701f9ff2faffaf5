/*
 * Login form that signs a user in by e-mail and password through MClient, or through Google or
 * Facebook, and routes every path into one shared auth callback. E-mail login checks the fields,
 * then calls MClient register or sign-in depending on the checkbox. Google goes through
 * GooglePlusHandler and Facebook through FacebookManager; each yields a token that is sent to
 * MClient. On success it binds quests to the user id, starts a quest sync, notifies the
 * LoginCallback, pops itself with the activity's back press, posts a LoginEvent and refreshes the
 * drawer profile. Both SDK flows rely on onActivityResult being delivered to this fragment.
 */
package pl.wm.coreguide.modules.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.QuestPreferences;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.eventbus.LoginEvent;
import pl.wm.coreguide.modules.quests.QuestSyncCallback;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;
import pl.wm.coreguide.helper.SOHelper;

/**
 * WMLaunchLoginFragment manages user login
 */


public class WMLaunchLoginFragment extends ContextFragment implements LoginActivity, GooglePlusHandler.GoogleLoginCallback {

    public static final String TAG = "WMLaunchLoginFragment";
    /**
     * Created in onCreate and handed to FacebookManager through getCallbackManager;
     * onActivityResult forwards results to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set only by the one-argument newInstance and not kept in the arguments bundle, so a fragment
     * created any other way, or recreated from saved state, has null here and onSuccess skips it.
     */
    private LoginCallback callback;

    private GooglePlusHandler googlePlusHandler;

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox registerCheckBox;
    private Button wmobiButton;
    private Button googleButton;
    private Button facebookButton;
    private RelativeLayout progressLayout;

    /**
     * Bridges the GooglePlusHandler callback to the LoginActivity method, so the Google path
     * always goes through onGoogleSuccess.
     */
    @Override
    public void onGoogleLoginCompleted(String token, GoogleSignInAccount signInAccount) {
        onGoogleSuccess(token, signInAccount);
    }

    public interface LoginCallback {
        void onLoginCompleted();
    }

    /**
     * The bundle stays empty; it only gives the fragment an arguments object.
     */
    public static WMLaunchLoginFragment newInstance(LoginCallback callback) {
        WMLaunchLoginFragment f = new WMLaunchLoginFragment();
        Bundle args = new Bundle(0);
        f.setArguments(args);
        f.callback = callback;
        return f;
    }

    public static WMLaunchLoginFragment newInstance(String title, String subTitle, WMLoginFragment.LoginCallback callback) {
        return new WMLaunchLoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Built in onCreate because the handler reads the fragment's context for the client id;
       // onStop disconnects it.
       googlePlusHandler = new GooglePlusHandler(this,this);

        callbackManager = CallbackManager.Factory.create();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wm_login, container, false);
        bind(v);
        setupViews();

        return v;
    }

    private void bind(View v) {
        nameEditText = (EditText) v.findViewById(R.id.name);
        emailEditText = (EditText) v.findViewById(R.id.email);
        passwordEditText = (EditText) v.findViewById(R.id.password);
        registerCheckBox = (CheckBox) v.findViewById(R.id.register);
        wmobiButton = (Button) v.findViewById(R.id.button_sign);
        googleButton = (Button) v.findViewById(R.id.login_google);
        facebookButton = (Button) v.findViewById(R.id.login_fb);
        progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);

        // The checkbox switches between register and sign-in mode, which changes the button text
        // and the name field.
        registerCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerChecked((CheckBox)v);
            }
        });
        wmobiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wmobiClicked();
            }

        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleClicked();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookClicked();
            }
        });

        // Done on the password keyboard submits the form as if the button were clicked; other
        // actions return false and get default handling.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    wmobiButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupViews() {
        // Each of the three icons is tinted with the accent color, sized to f_login_text_icon_size
        // and placed at the left of its field.
        int color = getResources().getColor(R.color.colorAccent);

        Drawable userDrawable =
                new IconicsDrawable(getContext(), SOFont.Icon.sod_user)
                        .color(color)
                        .sizePx((int)getResources().getDimension(R.dimen.f_login_text_icon_size));
        nameEditText.setCompoundDrawables(userDrawable, null, null, null);

        Drawable emailDrawable =
                new IconicsDrawable(getContext(), SOFont.Icon.sod_email)
                        .color(color)
                        .sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        emailEditText.setCompoundDrawables(emailDrawable, null, null, null);

        Drawable passwordDrawable =
                new IconicsDrawable(getContext(), SOFont.Icon.sod_password)
                        .color(color)
                        .sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        passwordEditText.setCompoundDrawables(passwordDrawable, null, null, null);
    }

    /**
     * Unchecking also clears the name, so a name typed in register mode is not left behind in
     * sign-in mode.
     */
    public void registerChecked(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            wmobiButton.setText(getString(R.string.login_register));
            nameEditText.setEnabled(true);
        } else {
            wmobiButton.setText(getString(R.string.login_sign_in));
            nameEditText.setText("");
            nameEditText.setEnabled(false);
        }
    }

    /**
     * Name and e-mail are trimmed, but the password is taken as typed, so a password of only
     * spaces passes the empty check. Checks run in order and only the first failure is shown: a
     * missing name in register mode, then an empty e-mail or password, then the e-mail format. For
     * example, register mode with a blank name and a blank e-mail shows only the name message.
     */
    public void wmobiClicked() {
        String username = nameEditText.getText().toString().trim();
        String useremail = emailEditText.getText().toString().trim();
        String userpass = passwordEditText.getText().toString();

        if ((registerCheckBox.isChecked()) && (username.length() == 0)) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.login_name_required), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if ((useremail.length()==0)||(userpass.length()==0)) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.login_input_data), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();}
        else if (!SOHelper.isValidEmail(useremail)) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.login_email_incorrect), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();}
        else {
            // The progress overlay stays visible until onSuccess or onFailed hides it.
            hideSoftKeyboard();
            progressLayout.setVisibility(View.VISIBLE);

            // Register sends the name too; sign-in uses only e-mail and password, and both answer
            // through the same callback.
            if (registerCheckBox.isChecked()) {
                MClient.get().registerInWMobi(username, useremail, userpass, getAuthCallback());
            } else {
                MClient.get().signInWMobi(useremail, userpass, getAuthCallback());}}
    }

    /**
     * Only opens the picker; the rest of the Google flow returns through onActivityResult and then
     * onGoogleLoginCompleted.
     */
    public void googleClicked() {
        googlePlusHandler.launchAccountPicker();
    }


    public void facebookClicked() {
        FacebookManager.login(this);
    }

    @Override
    public void onGoogleSuccess(String tokenId, GoogleSignInAccount signInAccount) {
        // The Google ID token goes to MClient, and the reply takes the same success and failure
        // path as e-mail login.
        progressLayout.setVisibility(View.VISIBLE);
        MClient.get().signInGoogle(tokenId, getAuthCallback());
    }

    @Override
    public void onFBSuccess(AccessToken accessToken) {
        progressLayout.setVisibility(View.VISIBLE);
        // Only the token string of the Facebook AccessToken is sent to MClient.
        MClient.get().signInFB(accessToken.getToken(), getAuthCallback());
    }

    private MAuthCallback<MAuth> getAuthCallback() {
        // The application context is captured now because the reply may come after the fragment is
        // detached, when getContext returns null; onSuccess uses it for the string and the toast.
        final Context appContext = getContext().getApplicationContext();
        return new MAuthCallback<MAuth>() {
            @Override
            protected void onMSuccess(MAuth mAuthResp) {
                // Base handling of the response runs before this fragment's success steps.
                super.onMSuccess(mAuthResp);
                onSuccess(appContext, mAuthResp);
            }

            @Override
            public void onMError(String errorMsg) {
                onFailed(errorMsg);
            }

        };
    }

    private void onSuccess(Context context, MAuth mAuthResp) {

        String name;
        // Falls back to the e-mail when the account has no name, so the toast shows the
        // login_logged_as text followed by the address.
        if (mAuthResp.user.name != null) {
            name = mAuthResp.user.name;
        } else {
            name = mAuthResp.user.email;
        }
        String logged = context.getString(R.string.login_logged_as) + " " + name;
        progressLayout.setVisibility(View.GONE);

        Toast toast = Toast.makeText(context, logged, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Both quest stores are bound to the new user id before syncQuests runs.
        UserDatabaseObjects.bindQuestsToUser(mAuthResp.user.id);
        QuestPreferences.bindQuestsToUser(context, mAuthResp.user.id);
            syncQuests();

        // Null when the fragment was not built by the one-argument newInstance.
        if (callback != null) {
            callback.onLoginCompleted();
        }

        // The back press pops this fragment, which WMLaunchLoginActivity added with
        // addToBackStack; it is skipped when the fragment is detached.
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }

        // The event and the drawer refresh run even when the fragment is detached, since neither
        // touches this fragment's views.
        EventBus.getDefault().post(new LoginEvent(true));
        DrawerManager.getInstance().refreshProfile();
    }

    /**
     * The toast is skipped when the fragment has no context, as after detaching.
     */
    private void onFailed(String message) {
        progressLayout.setVisibility(View.GONE);

        if (getContext() != null) {
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void notifyOnStatusChange(boolean isLogged) {

    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * The callback asks this fragment for its context each time it needs one, rather than holding
     * one.
     */
    protected void syncQuests() {

        MConnection.get().getSyncData(new QuestSyncCallback<MQuestsSync>() {
            @Override
            protected Context getContext() {
                return WMLaunchLoginFragment.this.getContext();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects the Google client every time the fragment stops.
        googlePlusHandler.disconnect();
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Both SDK flows depend on this forwarding; the Facebook CallbackManager and
        // GooglePlusHandler each act only on the request codes they know.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
        googlePlusHandler.onActivityResult(requestCode, responseCode, intent);
    }

    private void hideSoftKeyboard() {
        // Uses the focused view's window token; with no focused view, the keyboard is left as it
        // is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

}
