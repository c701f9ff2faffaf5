package pl.wm.coreguide.modules.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

/**
 * Interface that can be used in Activity
 */

public interface FacebookActivity {

    /**
     * Notify that status has been changed
     *
     * @param isLogged flag indicates that user is logged
     */
    void notifyOnStatusChange(boolean isLogged);

    /**
     * Sets access token and calls success methods
     *
     * @param loginResult result of facebook login
     */
    void onFBSuccess(AccessToken loginResult);

    /**
     * Manager the Facebook login result callback is registered on. The host must pass its activity
     * results to it.
     */
    CallbackManager getCallbackManager();
}
