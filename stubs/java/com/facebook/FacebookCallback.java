// Stand-in for the Facebook SDK's FacebookCallback (the SDK needs an app id and Facebook's servers).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
