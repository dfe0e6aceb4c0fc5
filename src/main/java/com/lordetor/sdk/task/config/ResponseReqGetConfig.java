/*
 * Reply envelope that ConfigListener receives: a status result plus the config payload. Only
 * result can be set, so a failure built by hand has a null response.
 */
package com.lordetor.sdk.task.config;

import com.lordetor.sdk.task.ResponseResult;

public class ResponseReqGetConfig {
    private ResponseResult result;
    private ResponseGetConfig response;

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }

    public ResponseGetConfig getResponse() {
        return response;
    }
}
