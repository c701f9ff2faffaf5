// Stand-in for the LinkedIn Mobile SDK's LISessionManager (the SDK is not served here). init starts the
// LinkedIn authorization screen for a result, the intent carrying the scope; that screen answers RESULT_OK
// with EXTRA_MEMBER_ID and EXTRA_FIRST_NAME (and optionally EXTRA_PROFILE_URL) of the member who signed in.
// The session then holds that member, whom APIHelper answers with.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {
    public static final String ACTION_AUTHORIZE = "com.linkedin.platform.stub.AUTHORIZE";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_MEMBER_ID = "member_id";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_PROFILE_URL = "profile_url";
    public static final int REQUEST_CODE = 3672;

    private static LISessionManager instance;

    private AuthListener authListener;
    private LinkedInProfil member;

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) instance = new LISessionManager();
        return instance;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        authListener = listener;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).putExtra(EXTRA_SCOPE, scope.toString()),
                REQUEST_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || authListener == null) return;
        AuthListener listener = authListener;
        authListener = null;
        String id = data == null ? null : data.getStringExtra(EXTRA_MEMBER_ID);
        if (resultCode != Activity.RESULT_OK || id == null || id.isEmpty()) {
            listener.onAuthError(new LIAuthError(resultCode == Activity.RESULT_CANCELED ? "user canceled" : "authorization failed"));
            return;
        }
        LinkedInProfil profile = new LinkedInProfil();
        profile.id = id;
        profile.firstName = data.getStringExtra(EXTRA_FIRST_NAME);
        String url = data.getStringExtra(EXTRA_PROFILE_URL);
        if (url != null) {
            profile.siteStandardProfileRequest = new LinkedInUrl();
            profile.siteStandardProfileRequest.url = url;
        }
        synchronized (this) {
            member = profile;
        }
        listener.onAuthSuccess();
    }

    /** The member signed in, or null. */
    public synchronized LinkedInProfil getMember() {
        return member;
    }
}
