package com.ralrerio.mca.task.newApi.forward.registerForward;

/**
 * JSON body of the request: the session id; Gson keys are the field names.
 */
public class RequestRegisterForward {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
