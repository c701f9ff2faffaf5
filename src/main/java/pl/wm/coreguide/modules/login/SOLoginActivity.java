package pl.wm.coreguide.modules.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;

/**
 * Sign-in screen opened over the current one when an action needs a user (comments, rating,
 * photo upload, Hyde Park). It hosts WMLaunchLoginFragment, which closes the screen after a
 * successful sign-in; the caller's callback then gets the user's name.
 */
public class SOLoginActivity extends SOBaseActivity implements WMLaunchLoginFragment.LoginCallback {

    public interface LoginCallback {
        void onLogin(String userName);
    }

    /**
     * An Intent cannot carry the callback, so the one of the latest start() waits here until the
     * sign-in ends or the screen is left.
     */
    private static LoginCallback pendingCallback;

    /**
     * callback may be null when the caller only needs the user signed in.
     */
    public static void start(Context context, LoginCallback callback) {
        pendingCallback = callback;
        context.startActivity(new Intent(context, SOLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_so_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.toolbar_login);

        // Not on the back stack: the fragment's Back after a sign-in closes this screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, WMLaunchLoginFragment.newInstance(this), WMLaunchLoginFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onLoginCompleted() {
        LoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onLogin(UserPreferences.getInstance().getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            pendingCallback = null;
        }
        super.onDestroy();
    }
}
