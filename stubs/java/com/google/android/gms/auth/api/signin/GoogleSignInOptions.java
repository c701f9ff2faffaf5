// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth is not served here).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    private final String accountName;
    private final String serverClientId;
    private final boolean emailRequested;

    GoogleSignInOptions(String accountName, String serverClientId, boolean emailRequested) {
        this.accountName = accountName;
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static final class Builder {
        private String accountName;
        private String serverClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            accountName = options.accountName;
            serverClientId = options.serverClientId;
            emailRequested = options.emailRequested;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        /**
         * In this stub any id, even null or a second different one, simply replaces the earlier
         * one; Play services rejects an empty id and a second id that differs.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(accountName, serverClientId, emailRequested);
        }
    }
}
