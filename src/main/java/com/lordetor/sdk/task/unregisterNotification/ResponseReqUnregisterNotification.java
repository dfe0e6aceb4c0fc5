/*
 * Holds the outcome of an unregister-notification call: Gson fills result from the body's "result"
 * field, and the error paths set it with code -1111.
 */
package com.lordetor.sdk.task.unregisterNotification;

import com.lordetor.sdk.task.ResponseResult;
import com.google.gson.annotations.SerializedName;

public class ResponseReqUnregisterNotification {

    @SerializedName("result")
    private ResponseResult result;

    /**
     * @return the result
     */
    public ResponseResult getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(ResponseResult result) {
        this.result = result;
    }

}
