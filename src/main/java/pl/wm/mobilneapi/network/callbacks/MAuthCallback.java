package pl.wm.mobilneapi.network.callbacks;

import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

/**
 * A sign-in: on success the user and the token are stored as the signed-in user.
 */
public abstract class MAuthCallback<T extends MAuth> extends MBaseCallback<T> {

    @Override
    protected void onMSuccess(T auth) {
        UserPreferences.getInstance().setUser(auth.user.id, auth.user.name, auth.user.email, auth.token);
    }
}
