/*
 * Sends the user to EventDemoActivity whether login completes or is skipped, finishing itself so
 * back does not return here.
 */
package pl.wm.event_demo;

import android.content.Intent;

import pl.wm.coreguide.modules.login.WMLaunchLoginActivity;

public class EDLoginActivity extends WMLaunchLoginActivity {

    @Override
    public void withoutSignIn() {
        startActivity();
    }

    @Override
    public void onLoginCompleted() {
        startActivity();
    }

    public void startActivity() {
        Intent intent = new Intent(EDLoginActivity.this, EventDemoActivity.class);
        startActivity(intent);
        finish();
    }

}
