/*
 * Callback with separate success and failure methods, neither of which carries any data.
 */
package com.ralrerio.mca.listener;

public interface RequestListener {
    void onSuccess();
    void onFailed();
}
