package pl.wm.coreguide.modules.push;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.mobilneapi.network.gcm.GCMMessage;

/**
 * Opened from a push notification: shows the message's title and text and closes with the dialog.
 * The notification's intent carries the push data as its extras.
 */
public class GCMActivity extends SOBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        GCMMessage message = new GCMMessage(extras != null ? extras : new Bundle());

        new AlertDialog.Builder(this)
                .setTitle(message.getTitle())
                .setMessage(message.getMessage())
                .setPositiveButton(R.string.push_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
