// Stand-in for the LinkedIn Mobile SDK's LIAuthError (the SDK is not served here).
package com.linkedin.platform.errors;

public class LIAuthError {
    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
