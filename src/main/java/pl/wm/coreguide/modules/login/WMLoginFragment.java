/*
 * Runs the login screen, which offers three ways in: email and password (to sign in or to
 * register), Google, and Facebook. Each way shows the progress overlay and sends a request to
 * MClient with a callback built by getAuthCallback, so all three share one success path and one
 * failure path. On success the quests are bound to the user and synced, the screen is closed with
 * a back press, a LoginEvent is posted and the drawer profile is refreshed. Activity results must
 * be forwarded through onActivityResult, or the Google and Facebook flows never report back.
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
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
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
import pl.wm.coreguide.helper.SOHelper;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WMLoginFragment extends SODrawerBaseFragment implements LoginActivity, GooglePlusHandler.GoogleLoginCallback{

    // Also used as the prefix of the argument keys below, so the keys stay unique to this
    // fragment.
    public static final String TAG = "WMLoginFragment";

    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";

    private String title;
    private String subtitle;

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private Button googleButton;
    private CheckBox registerCheckBox;
    private Button wmobiButton;
    private Button facebookButton;
    private RelativeLayout progressLayout;

    private GooglePlusHandler googlePlusHandler;
    private CallbackManager callbackManager;

    // Set only by newInstance and kept out of the arguments Bundle, so a fragment that the
    // framework recreates through the no-arg constructor has a null callback.
    private LoginCallback callback;


    public static WMLoginFragment newInstance(String title, String subtitle) {
        return newInstance(title, subtitle, null);
    }

    public static WMLoginFragment newInstance(String title, String subtitle, LoginCallback callback) {
        WMLoginFragment fragment = new WMLoginFragment();
        // The capacity of 2 matches the two keys put into the Bundle.
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    // The framework needs a public no-arg constructor to recreate the fragment. State comes back
    // only through getArguments().
    public WMLoginFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The null default keeps title and subtitle null when newInstance was given no values.
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
        // The fragment is passed twice: once as the host for the account picker and once as the
        // GoogleLoginCallback that receives the token.
        googlePlusHandler = new GooglePlusHandler(this, this);
        // This manager receives Facebook activity results in onActivityResult and is exposed
        // through getCallbackManager.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_login, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        nameEditText = (EditText)view.findViewById(R.id.name);
        emailEditText = (EditText)view.findViewById(R.id.email);
        passwordEditText = (EditText)view.findViewById(R.id.password);
        registerCheckBox = (CheckBox)view.findViewById(R.id.register);
        wmobiButton = (Button) view.findViewById(R.id.button_sign);
        googleButton = (Button) view.findViewById(R.id.login_google);
        facebookButton = (Button) view.findViewById(R.id.login_fb);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);

        // The checkbox switches between registration and sign-in. wmobiClicked reads the same
        // checkbox again, so the label and the request always agree.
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

        // Pressing Done on the keyboard goes through performClick, so it runs the same validation
        // as tapping the button. Other IME actions return false and get the default handling.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    wmobiButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void setupViews() {
        // The accent color tints all three field icons, and every icon uses the same pixel size
        // from dimens.
        int colorPrimary = getResources().getColor(R.color.colorAccent);
        Drawable iconName = new IconicsDrawable(getContext(), SOFont.Icon.sod_user).color(colorPrimary).sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        nameEditText.setCompoundDrawables(iconName, null, null, null);
        Drawable iconEmail = new IconicsDrawable(getContext(), SOFont.Icon.sod_email).color(colorPrimary).sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        emailEditText.setCompoundDrawables(iconEmail, null, null, null);
        Drawable iconPassword = new IconicsDrawable(getContext(), SOFont.Icon.sod_password).color(colorPrimary).sizePx((int) getResources().getDimension(R.dimen.f_login_text_icon_size));
        passwordEditText.setCompoundDrawables(iconPassword, null, null, null);
    }

    public void registerChecked(CheckBox checkbox) {
        // Turning registration off also clears the name, so a name typed earlier is not carried
        // into a later registration.
        if(checkbox.isChecked()) {
            wmobiButton.setText(this.getString(R.string.login_register));
            nameEditText.setEnabled(true);
        } else {
            wmobiButton.setText(this.getString(R.string.login_sign_in));
            nameEditText.setText("");
            nameEditText.setEnabled(false);
        }
    }

    // The checks run in order and stop at the first failure, showing one toast. Example: in
    // registration mode with both the name and the email empty, only the name-required message
    // appears. The email-format check runs only when both fields are filled.
    public void wmobiClicked() {
        String username = nameEditText.getText().toString().trim();
        String useremail = emailEditText.getText().toString().trim();
        String userpass = passwordEditText.getText().toString(); // Note: do not trim password (it can have space at end)

        if (registerCheckBox.isChecked() && username.length() == 0) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.login_name_required), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if (useremail.length() == 0 || userpass.length() == 0) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.login_input_data), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if (!SOHelper.isValidEmail(useremail)) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.login_email_incorrect), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            // The keyboard is hidden and the overlay shown before the request. onSuccess or
            // onFailed hides the overlay again.
            hideSoftKeyboard();
            progressLayout.setVisibility(View.VISIBLE);
            if (registerCheckBox.isChecked()) MClient.get().registerInWMobi(username, useremail, userpass, getAuthCallback());
            else MClient.get().signInWMobi(useremail, userpass, getAuthCallback());
        }
    }

    public void googleClicked() {
        // The chosen account comes back through onActivityResult, then googlePlusHandler, then
        // onGoogleLoginCompleted.
        googlePlusHandler.launchAccountPicker();
    }

    public void facebookClicked() {
        FacebookManager.login(this);
    }

    @Override
    public void onGoogleSuccess(String token, GoogleSignInAccount account) {
        progressLayout.setVisibility(View.VISIBLE);
        MClient.get().signInGoogle(token, getAuthCallback());
    }

    @Override
    public void onFBSuccess(AccessToken accessToken) {
        progressLayout.setVisibility(View.VISIBLE);
        // Only the token string is sent to the server, not the whole AccessToken object.
        MClient.get().signInFB(accessToken.getToken(), getAuthCallback());
    }

    @Override
    public void onGoogleLoginCompleted(String token, GoogleSignInAccount account) {
        // Both Google entry points lead to the same request, so the two callbacks behave the same.
        onGoogleSuccess(token, account);
    }

    // A new callback is built for each request. It holds the application context because
    // getContext() may be null by the time the response arrives. getContext() itself must be
    // non-null when this runs.
    private MAuthCallback<MAuth> getAuthCallback() {
        final Context appContext = getContext().getApplicationContext();
        return new MAuthCallback<MAuth>() {
            @Override
            protected void onMSuccess(MAuth mAuth) {
                super.onMSuccess(mAuth);
                WMLoginFragment.this.onSuccess(appContext, mAuth);
            }

            @Override
            public void onMError(String error) {
                WMLoginFragment.this.onFailed(error);
            }
        };
    }

    private void onSuccess(Context context, MAuth data)  {
        // If the user has no name, the welcome message uses the email instead.
        String userName = data.user.name != null ? data.user.name : data.user.email;
        String welcomeMessage = context.getString(R.string.login_logged_as) + " " + userName;

        progressLayout.setVisibility(View.GONE);
        Toast toast = Toast.makeText(context, welcomeMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Quests are bound to the user in both the database and the preferences before the sync
        // starts, so the synced data belongs to this user.
        UserDatabaseObjects.bindQuestsToUser(data.user.id);
        QuestPreferences.bindQuestsToUser(context, data.user.id);
        syncQuests();
        // The back press closes the login screen, but only while the fragment is still attached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }

        EventBus.getDefault().post(new LoginEvent(true));
        DrawerManager.getInstance().refreshProfile();
        // The caller is notified last, so the screen it opens is not replaced by the one that back
        // or the profile refresh leads to.
        if(callback != null) callback.onLoginCompleted();
    }

    // The context is checked because an error can arrive after the fragment is detached. In that
    // case the overlay is still hidden, but no toast is shown.
    private void onFailed(String errorMessage) {
        progressLayout.setVisibility(View.GONE);
        if (getContext() != null) {
            Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    protected void syncQuests() {
        MConnection.get().getSyncData(new QuestSyncCallback<MQuestsSync>() {
            @Override
            protected Context getContext() {
                return WMLoginFragment.this.getContext();
            }
        });
    }

    @Override
    public void notifyOnStatusChange(boolean isLogged) {
        /// Not used here.
    }

    @Override
    public void onStop() {
        super.onStop();
        // The Google connection is dropped every time the fragment stops.
        googlePlusHandler.disconnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both the Facebook manager and the Google handler, so each of
        // them gets a chance to pick out its own result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        googlePlusHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ///Do nothing.
    }

    private void hideSoftKeyboard() {
        // getActivity() is assumed non-null. This is called only from wmobiClicked, while the view
        // is on screen.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }

    // Called at the very end of onSuccess, after the back press, the event and the profile
    // refresh.
    public interface LoginCallback {
        void onLoginCompleted();
    }

}
