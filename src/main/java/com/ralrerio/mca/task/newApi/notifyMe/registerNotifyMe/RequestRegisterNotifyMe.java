package com.ralrerio.mca.task.newApi.notifyMe.registerNotifyMe;

/**
 * JSON body of the request: the session id; Gson keys are the field names.
 */
public class RequestRegisterNotifyMe {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
