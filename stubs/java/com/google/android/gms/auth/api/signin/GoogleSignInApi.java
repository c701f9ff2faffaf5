// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth is not served here). The sign-in intent
// carries the request (account, server client id, e-mail wanted); the sign-in screen answers with the same
// extras, the account name being the one the user chose. The account is made from those: its id is derived
// from the account name, and the id token is an unsigned JWT naming the client id, that id and the e-mail.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stub.SIGN_IN";
    public static final String EXTRA_ACCOUNT_NAME = "accountName";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_EMAIL_REQUESTED = "emailRequested";

    private static final int SIGN_IN_REQUIRED = 4;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_ACCOUNT_NAME, options.getAccountName())
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId())
                .putExtra(EXTRA_EMAIL_REQUESTED, options.isEmailRequested());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountName = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (accountName == null || accountName.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED));
        }
        String id = Long.toString(UUID.nameUUIDFromBytes(accountName.getBytes(UTF8)).getMostSignificantBits()
                & Long.MAX_VALUE);
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        if (displayName == null) displayName = accountName.split("@")[0];
        String email = data.getBooleanExtra(EXTRA_EMAIL_REQUESTED, false) ? accountName : null;
        String clientId = data.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String idToken = clientId == null ? null : idToken(clientId, id, email, displayName);
        return new GoogleSignInResult(new GoogleSignInAccount(id, idToken, email, displayName), Status.SUCCESS);
    }

    private static String idToken(String clientId, String id, String email, String name) {
        try {
            JSONObject payload = new JSONObject().put("aud", clientId).put("sub", id).put("name", name);
            if (email != null) payload.put("email", email);
            return encode(new JSONObject().put("alg", "none").toString()) + "." + encode(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(UTF8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
