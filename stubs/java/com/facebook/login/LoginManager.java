// Stand-in for the Facebook SDK's LoginManager (the SDK needs an app id and Facebook's servers). Login starts
// the Facebook login screen for a result, the intent carrying the permissions asked for; the screen answers
// RESULT_OK with EXTRA_USER_ID, the id of the user who logged in (RESULT_CANCELED to cancel). The access
// token is made from that user id and the permissions, and becomes the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.stub.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    /** Request code of the login screen (fits the 16 bits a support Fragment allows). */
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(permissions), REQUEST_CODE);
    }

    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                if (resultCode != Activity.RESULT_OK || userId == null || userId.isEmpty()) {
                    callback.onError(new FacebookException("Login failed"));
                    return;
                }
                List<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                if (permissions == null) permissions = new ArrayList<>();
                String token = Base64.encodeToString(("fb|" + userId + "|" + permissions).getBytes(Charset.forName("UTF-8")),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                AccessToken accessToken = new AccessToken(token, null, userId, permissions,
                        Collections.<String>emptyList(), AccessTokenSource.WEB_VIEW, null, new Date());
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    private static Intent loginIntent(Collection<String> permissions) {
        return new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }
}
