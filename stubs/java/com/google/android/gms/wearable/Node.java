// Stand-in for Wearable's Node (play-services-wearable is not served here): a connected device.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
