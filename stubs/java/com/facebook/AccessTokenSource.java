// Stand-in for the Facebook SDK's AccessTokenSource (the SDK needs an app id and Facebook's servers).
package com.facebook;

public enum AccessTokenSource {
    WEB_VIEW
}
