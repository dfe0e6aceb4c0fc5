/*
 * Login payload: the new session id and an integer expiry value, both read-only.
 */
package com.lordetor.sdk.task.login;

public class ResponseLogin {
    private String sessionId;
    private int expiredTime;

    public String getSessionId() {
        return sessionId;
    }

    public int getExpiredTime() {
        return expiredTime;
    }
}
