// Stand-in for the LinkedIn Mobile SDK's LIApiError (the SDK is not served here).
package com.linkedin.platform.errors;

public class LIApiError {
    private final String message;

    public LIApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
