package com.ralrerio.mca.model;

/**
 * One batch of missed calls (row of session_call), by its session id.
 */
public class SessionCallItem {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
