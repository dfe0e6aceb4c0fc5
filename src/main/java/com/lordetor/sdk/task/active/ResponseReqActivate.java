/*
 * Reply envelope for activation: a status result plus a payload. ActivateCMD fills it from JSON,
 * or on failure builds one by hand with only result set, leaving responseActivate null.
 */
package com.lordetor.sdk.task.active;

import com.lordetor.sdk.task.ResponseResult;

public class ResponseReqActivate {
    private ResponseResult result;
    private ResponseActivate responseActivate;

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }

    public ResponseActivate getResponseActivate() {
        return responseActivate;
    }
}
