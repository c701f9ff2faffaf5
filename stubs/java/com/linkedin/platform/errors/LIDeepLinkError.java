// Stand-in for the LinkedIn Mobile SDK's LIDeepLinkError (the SDK is not served here).
package com.linkedin.platform.errors;

public class LIDeepLinkError {
    private final String message;

    public LIDeepLinkError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
