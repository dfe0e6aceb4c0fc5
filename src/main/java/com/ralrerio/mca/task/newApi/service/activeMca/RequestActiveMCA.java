package com.ralrerio.mca.task.newApi.service.activeMca;

/**
 * JSON body of the request: the session id and the package to activate; Gson keys are the field names.
 */
public class RequestActiveMCA {
    private String sessionId;
    private String packageId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
