/*
 * Holds the reply to adding numbers. Gson fills it from the JSON keys responseCode, fails and
 * responseDesc; on a request error it is built by hand with only responseCode set.
 */
package com.ralrerio.mca.task.newApi.notifyMe.addNumberNotifyMe;

import com.google.gson.annotations.SerializedName;
import com.ralrerio.mca.task.newApi.notifyMe.ResultContactNotifyMe;

import java.util.List;

public class ResponseAddNumberNotifyMe {
    /**
     * Code value 600, which a caller can compare with getResponseCode.
     */
    public static final int RESPONSE_CODE_ADD_NUMBER_NOTIFY_ME_FAILED = 600;
    @SerializedName("responseCode")
    private int responseCode;
    /**
     * Filled from the JSON key "fails". It stays null when the reply has no such key or when the
     * object was built by hand after an error.
     */
    @SerializedName("fails")
    private List<ResultContactNotifyMe> listResult;
    @SerializedName("responseDesc")
    private String responseDesc;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public List<ResultContactNotifyMe> getListResult() {
        return listResult;
    }

    public void setListResult(List<ResultContactNotifyMe> listResult) {
        this.listResult = listResult;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }
}
