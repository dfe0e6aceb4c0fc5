package com.ralrerio.mca.task.newApi.notifyMe.addNumberNotifyMe;

import java.util.List;

/**
 * JSON body of the request: the session id and the numbers to add; Gson keys are the field names.
 */
public class RequestAddNumberNotifyMe {
    private String sessionId;
    private List<String> listMsisdn;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setListMsisdn(List<String> listMsisdn) {
        this.listMsisdn = listMsisdn;
    }
}
