package com.ralrerio.mca.task.newApi.email.registerEmail;

/**
 * JSON body of the request: the session id; Gson keys are the field names.
 */
public class RequestRegisterEmail {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
