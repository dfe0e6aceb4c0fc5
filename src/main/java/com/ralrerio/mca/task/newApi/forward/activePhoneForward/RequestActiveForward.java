package com.ralrerio.mca.task.newApi.forward.activePhoneForward;

/**
 * JSON body of the request: the session id, PIN and forward number; Gson keys are the field names.
 */
public class RequestActiveForward {
    private String sessionId;
    private String pinCode;
    private String forwardNumber;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setForwardNumber(String forwardNumber) {
        this.forwardNumber = forwardNumber;
    }
}
