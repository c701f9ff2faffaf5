package pl.wm.coreguide.modules.login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Login interface for all activities
 */

public interface LoginActivity extends FacebookActivity {

    /**
     * If Google login is success, this method is called with id token
     *
     * @param tokenId Id token from Google Plus Api sign in process
     */
    void onGoogleSuccess(String tokenId, GoogleSignInAccount signInAccount);
}
