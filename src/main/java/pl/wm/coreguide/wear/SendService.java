/*
 * Sends responses back to the wearable; on a failed connection it passes the same path to sendData
 * with an empty message in place of the original.
 */
package pl.wm.coreguide.wear;

import android.content.SharedPreferences;

import pl.wm.mobilneapi.wear.senders.BaseResponseService;

public class SendService extends BaseResponseService{

    private SharedPreferences sharedpreferences;

    protected void onFailedToConnect(String path, String message) {
        sendData(path, "");
    }

}
