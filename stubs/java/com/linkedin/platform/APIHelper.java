// Stand-in for the LinkedIn Mobile SDK's APIHelper (the SDK is not served here). Nothing is fetched from
// LinkedIn: the request for the signed-in member ("/v1/people/~", with or without a field selector) is
// answered with that member's profile as JSON on the main looper; other requests, or no session, fail.
package com.linkedin.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

public class APIHelper {
    private static APIHelper instance;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) instance = new APIHelper();
        return instance;
    }

    public void getRequest(Context context, String url, final ApiListener listener) {
        final LinkedInProfil member = LISessionManager.getInstance(context).getMember();
        String path = Uri.parse(url).getPath();
        final boolean self = path != null && path.matches("/v1/people/~(:\\(.*\\))?");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (member == null) {
                    listener.onApiError(new LIApiError("no valid session"));
                } else if (!self) {
                    listener.onApiError(new LIApiError("not available"));
                } else {
                    listener.onApiSuccess(new ApiResponse(200, new Gson().toJson(member)));
                }
            }
        });
    }
}
