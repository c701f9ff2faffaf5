// Stand-in for Google Maps' UiSettings (play-services-maps is not served here): the switches the app sets;
// the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
