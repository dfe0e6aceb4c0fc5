package com.lordetor.sdk.callback;

/**
 * Callback that is given a session id string when a session is refreshed.
 */
public interface SessionListener {
    void onRefreshed(String sessionId);
}
