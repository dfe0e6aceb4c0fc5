package com.ralrerio.mca.task.newApi.notifyMe.unRegisterNotifyMe;

/**
 * Reply with the MCA response code (200 ok, 210 wrong session; -2 is set locally on a request
 * error) and its text.
 */
public class ResponseUnRegisterNotifyMe {
    private int responseCode;
    private String responseDesc;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }
}
