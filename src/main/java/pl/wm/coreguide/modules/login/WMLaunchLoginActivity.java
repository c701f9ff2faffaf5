/*
 * Abstract launch screen with a sign-in button and a continue-without-login link; subclasses
 * decide what login completion and skipping mean. On creation it binds the views, wires the clicks
 * and calls onLoginCompleted right away if UserPreferences already holds a user. Sign-in adds
 * WMLaunchLoginFragment into the container, with this activity as its LoginCallback, unless a user
 * is already stored.
 */
package pl.wm.coreguide.modules.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;

/**
 *  Activity with buttons Sign in, Sign up and Continue without logging in
 */
public abstract class WMLaunchLoginActivity extends SOBaseActivity implements WMLaunchLoginFragment.LoginCallback {

    private Button signIn;
    private TextView loginWithoutSign;


    @Override
    public abstract void onLoginCompleted();

    public abstract void withoutSignIn();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch_login);

        bind();
        setupViews();

        // onLoginCompleted can therefore fire during onCreate, before the screen has been shown.
        loggedUser();
    }

    public void loggedUser() {
        if (UserPreferences.getInstance().hasUser()) {
            onLoginCompleted();
        }
    }

    public void bind() {
        signIn = (Button) findViewById(R.id.button_sign);
        loginWithoutSign = (TextView) findViewById(R.id.login_without_signIn);
    }

    public void setupViews() {
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });
        loginWithoutSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withoutSignIn();
            }
        });
    }

    public void showLogin() {
        if (!UserPreferences.getInstance().hasUser()) {
            // The fragment's callback is this activity, so a successful login in the fragment
            // calls onLoginCompleted here.
            attachFragment(WMLaunchLoginFragment.newInstance(this), WMLaunchLoginFragment.TAG);
        } else {
            onLoginCompleted();
        }
    }

    public void attachFragment(Fragment fragment, String TAG) {
        FragmentManager manager = getSupportFragmentManager();
        // Added over the container and pushed to the back stack under the same tag, so back pops
        // the login form and returns to the launch buttons.
        manager.beginTransaction().addToBackStack(TAG).add(getFragmentContainerId(), fragment, TAG).commit();
    }

    /**
     * Subclasses whose layout uses another container override this to name it.
     */
    protected int getFragmentContainerId() {
        return R.id.frame_layout;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
