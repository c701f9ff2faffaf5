// Stand-in for Twitter Kit's TwitterLoginButton (Twitter Kit is not served here): a Button whose click starts
// the Twitter authorization screen for a result. That screen answers RESULT_OK with EXTRA_USER_ID and
// EXTRA_USER_NAME of the user who authorized (RESULT_CANCELED to cancel); the callback gets a session of
// that user.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Only the click listener is set up; Twitter Kit's button also gives itself the Twitter colours,
 * logo and login text, which this stub leaves out.
 */
public class TwitterLoginButton extends Button {
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.stub.AUTHORIZE";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "screen_name";
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activity();
                // Twitter Kit flags a click with no callback as an error; here such a click does
                // nothing.
                if (callback == null || activity == null) return;
                activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
            }
        });
    }

    public Callback<TwitterSession> getCallback() {
        return callback;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) throw new IllegalArgumentException("Callback cannot be null");
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        String userName = data == null ? null : data.getStringExtra(EXTRA_USER_NAME);
        long userId = data == null ? 0 : data.getLongExtra(EXTRA_USER_ID, 0);
        if (resultCode != Activity.RESULT_OK || userName == null || userName.isEmpty()) {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED
                    ? "Authorization failed, request was canceled." : "Authorize failed."));
            return;
        }
        callback.success(new Result<>(new TwitterSession(userId, userName)));
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
