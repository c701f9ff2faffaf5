// Stand-in for easygcm's GcmListener (easygcm and GCM are not served here): what the Application implements
// to get push messages and its registration id.
package eu.inloop.easygcm;

import android.os.Bundle;

public interface GcmListener {
    void onMessage(String from, Bundle data);

    void sendRegistrationIdToBackend(String registrationId);
}
