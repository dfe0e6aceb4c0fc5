package com.ralrerio.mca.task.newApi.email.activeEmail;

/**
 * JSON body of the request: the session id, PIN and address; Gson keys are the field names.
 */
public class RequestActiveEmail {
    private String sessionId;
    private String pinCode;
    private String email;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
