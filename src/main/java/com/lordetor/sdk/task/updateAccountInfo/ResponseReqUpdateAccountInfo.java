/*
 * Reply envelope for a profile update: a status result plus the updated profile payload. Only
 * result is settable, so a hand-built failure has a null response.
 */
package com.lordetor.sdk.task.updateAccountInfo;

import com.lordetor.sdk.task.ResponseResult;

public class ResponseReqUpdateAccountInfo {
    private ResponseResult result;
    private ResponseUpdateAccountInfo response;

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }

    public ResponseUpdateAccountInfo getResponse() {
        return response;
    }
}
