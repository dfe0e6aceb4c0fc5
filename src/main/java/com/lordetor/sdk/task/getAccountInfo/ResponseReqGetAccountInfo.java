/*
 * Reply envelope for fetching account info: a status result and a payload. Only result has a
 * setter, so a locally built failure leaves getResponse null; check the code before reading it.
 */
package com.lordetor.sdk.task.getAccountInfo;

import com.lordetor.sdk.task.ResponseResult;

public class ResponseReqGetAccountInfo {
    private ResponseResult result;
    private ResponseGetAccountInfo response;

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }

    public ResponseGetAccountInfo getResponse() {
        return response;
    }
}
