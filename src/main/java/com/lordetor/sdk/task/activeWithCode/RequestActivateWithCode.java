/*
 * Holds the four values the activate-with-code request sends, and Gson turns an instance into a
 * JSON object keyed devId, accountId, activationId and otpCode.
 */
package com.lordetor.sdk.task.activeWithCode;

import com.google.gson.annotations.SerializedName;

public class RequestActivateWithCode {
    /**
     * Each wire key equals its field name today, but these annotations keep the key fixed if a
     * field is renamed.
     */
    @SerializedName("devId")
    private String devId;
    @SerializedName("accountId")
    private String accountId;
    @SerializedName("activationId")
    private String activationId;
    @SerializedName("otpCode")
    private String otpCode;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getActivationId() {
        return activationId;
    }

    public void setActivationId(String activationId) {
        this.activationId = activationId;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }
}
