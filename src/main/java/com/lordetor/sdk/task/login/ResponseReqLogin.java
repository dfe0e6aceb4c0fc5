/*
 * Reply envelope for login: a status result plus the session payload. Only result is settable, so
 * failures built locally have a null response.
 */
package com.lordetor.sdk.task.login;

import com.lordetor.sdk.task.ResponseResult;

public class ResponseReqLogin {
    private ResponseResult result;
    private ResponseLogin response;

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }

    public ResponseLogin getResponse() {
        return response;
    }
}
