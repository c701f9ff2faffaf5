// Stand-in for Wearable's WearableListenerService (play-services-wearable is not served here): a Service
// that gets the messages from a watch; nothing binds to it here, so tests hand it MessageEvents directly.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
