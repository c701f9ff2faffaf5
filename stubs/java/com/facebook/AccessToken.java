// Stand-in for the Facebook SDK's AccessToken (the SDK needs an app id and Facebook's servers).
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime,
            Date lastRefreshTime) {
        token = accessToken;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
