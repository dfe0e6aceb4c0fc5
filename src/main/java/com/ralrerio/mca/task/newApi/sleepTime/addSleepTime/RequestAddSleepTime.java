package com.ralrerio.mca.task.newApi.sleepTime.addSleepTime;

/**
 * JSON body of the request: the session id and the sleep window (HH:mm:ss); Gson keys are the field names.
 */
public class RequestAddSleepTime {
    private String sessionId;
    private String timeBegin;
    private String timeEnd;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimeBegin(String timeBegin) {
        this.timeBegin = timeBegin;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }
}
