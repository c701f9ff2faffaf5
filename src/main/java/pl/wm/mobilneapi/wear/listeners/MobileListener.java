package pl.wm.mobilneapi.wear.listeners;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.Charset;

import pl.wm.mobilneapi.wear.senders.BaseResponseService;

/**
 * Receives the wearable's requests. "/activity" and "/settings" go to the hooks; every other path
 * is answered by BaseResponseService (extras PATH and MESSAGE).
 */
public class MobileListener extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String message = new String(messageEvent.getData(), Charset.forName("UTF-8"));
        switch (messageEvent.getPath()) {
            case "/activity":
                onActivityRequest(message);
                break;
            case "/settings":
                onSettingsRequest();
                break;
            default:
                Intent intent = new Intent(this, BaseResponseService.class);
                intent.putExtra(BaseResponseService.PATH, messageEvent.getPath());
                intent.putExtra(BaseResponseService.MESSAGE, message);
                startService(intent);
                break;
        }
    }

    /**
     * The message names what to show, e.g. an object id.
     */
    protected void onActivityRequest(String message) {
    }

    protected void onSettingsRequest() {
    }
}
