/*
 * Reply envelope for activation with a code: a status result and a payload. Only result has a
 * setter, so a locally built instance carries a null response.
 */
package com.lordetor.sdk.task.activeWithCode;

import com.lordetor.sdk.task.ResponseResult;

public class ResponseReqActivateWithCode {
    private ResponseResult result;
    private ResponseActivateWithCode response;

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }

    public ResponseActivateWithCode getResponse() {
        return response;
    }
}
