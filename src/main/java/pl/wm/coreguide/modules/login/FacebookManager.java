/*
 * Drives Facebook SDK login and logout, and reports results through the FacebookActivity
 * interface. login starts an email read-permission login on the fragment. It registers a callback
 * on that fragment's own CallbackManager, so the token reaches onFBSuccess only when the host
 * forwards onActivityResult to that manager.
 */
package pl.wm.coreguide.modules.login;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * Class for manage FB logging
 */
public class FacebookManager {

    private static FacebookManager instance = new FacebookManager();

    public static FacebookManager getInstance() {
        return instance;
    }

    private FacebookManager() {
    }

    /**
     * Logout
     *
     * @param activity attached activity
     */
    public static void logout(Context activity) {
        LoginManager.getInstance().logOut();

        // Contexts that don't implement FacebookActivity are still logged out, but get no status
        // notification.
        if (activity instanceof FacebookActivity) {
            ((FacebookActivity) activity).notifyOnStatusChange(false);
        }

    }

    /**
     * Shows login dialog for facebook service
     *
     * @param activity attached activity
     */

    public static void login(final Fragment activity) {
        // The casts below need the interface for both getCallbackManager and onFBSuccess, so other
        // fragments are rejected before any SDK call.
        if (!(activity instanceof FacebookActivity)) {
            throw new IllegalArgumentException("FacebookActivity interface is required.");
        }
        List<String> permissionNeeds = Arrays.asList("email");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);

        LoginManager.getInstance().registerCallback(((FacebookActivity) activity).getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {
                        ((FacebookActivity)activity).onFBSuccess(loginResults.getAccessToken());
                    }

                    // Cancel and error are swallowed, so the caller gets no callback in either
                    // case.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });
    }

}
