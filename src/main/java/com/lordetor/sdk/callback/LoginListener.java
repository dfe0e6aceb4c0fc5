/*
 * Callback reporting a login outcome: success, or failure with an error code.
 */
package com.lordetor.sdk.callback;

public interface LoginListener {
    void onSuccess();

    void onFailed(int errorCode);
}
