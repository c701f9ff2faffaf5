// Stand-in for the LinkedIn Mobile SDK's DeepLinkHelper (the SDK is not served here): opens a member's
// profile by starting ACTION_VIEW_PROFILE with the member id; no handler for it means an error.
package com.linkedin.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.linkedin.platform.errors.LIDeepLinkError;
import com.linkedin.platform.listeners.DeepLinkListener;

public class DeepLinkHelper {
    public static final String ACTION_VIEW_PROFILE = "com.linkedin.platform.stub.VIEW_PROFILE";
    public static final String EXTRA_MEMBER_ID = "member_id";

    private static DeepLinkHelper instance;

    public static synchronized DeepLinkHelper getInstance() {
        if (instance == null) instance = new DeepLinkHelper();
        return instance;
    }

    public void openOtherProfile(Activity activity, String memberId, DeepLinkListener listener) {
        if (memberId == null || memberId.isEmpty()) {
            listener.onDeepLinkError(new LIDeepLinkError("no member id"));
            return;
        }
        try {
            activity.startActivity(new Intent(ACTION_VIEW_PROFILE).putExtra(EXTRA_MEMBER_ID, memberId));
            listener.onDeepLinkSuccess();
        } catch (ActivityNotFoundException e) {
            listener.onDeepLinkError(new LIDeepLinkError("LinkedIn app not installed"));
        }
    }
}
