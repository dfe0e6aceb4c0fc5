/*
 * Callback that reports only the integer result code of a request.
 */
package com.lordetor.sdk.callback;

public interface ResponseCodeListener {
    void onResultCode(int responseCode);
}
