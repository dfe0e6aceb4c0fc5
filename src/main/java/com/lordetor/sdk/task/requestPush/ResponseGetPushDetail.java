/*
 * Push detail reply: a response code plus one PushDetail. Both are settable, so a caller can build
 * a failure with a code and a null detail.
 */
package com.lordetor.sdk.task.requestPush;

public class ResponseGetPushDetail {
    private int responseCode;
    private PushDetail pushDetail;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public PushDetail getPushDetail() {
        return pushDetail;
    }

    public void setPushDetail(PushDetail pushDetail) {
        this.pushDetail = pushDetail;
    }
}
