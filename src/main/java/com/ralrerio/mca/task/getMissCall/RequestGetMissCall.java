package com.ralrerio.mca.task.getMissCall;

/**
 * JSON body of the request: the session id; Gson keys are the field names.
 */
public class RequestGetMissCall {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
