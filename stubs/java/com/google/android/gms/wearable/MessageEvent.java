// Stand-in for Wearable's MessageEvent (play-services-wearable is not served here).
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
