/*
 * Holds the logout reply: Gson fills result from the JSON "result" key, and the error paths set it
 * directly.
 */
package com.lordetor.sdk.task.logout;

import com.lordetor.sdk.task.ResponseResult;
import com.google.gson.annotations.SerializedName;

public class ResponseReqLogout {

    @SerializedName("result")
    private ResponseResult result;

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        this.result = result;
    }
}
