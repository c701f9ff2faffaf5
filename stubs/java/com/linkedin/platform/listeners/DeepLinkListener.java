// Stand-in for the LinkedIn Mobile SDK's DeepLinkListener (the SDK is not served here).
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIDeepLinkError;

public interface DeepLinkListener {
    void onDeepLinkSuccess();

    void onDeepLinkError(LIDeepLinkError error);
}
