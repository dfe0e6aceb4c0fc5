package com.ralrerio.mca.task.newApi.service.resendPin;

/**
 * JSON body of the request: the session id; Gson keys are the field names.
 */
public class RequestResendPin {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
