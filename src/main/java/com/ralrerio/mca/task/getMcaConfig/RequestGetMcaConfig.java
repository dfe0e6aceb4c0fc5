package com.ralrerio.mca.task.getMcaConfig;

/**
 * JSON body of the request: the session id; Gson keys are the field names.
 */
public class RequestGetMcaConfig {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
