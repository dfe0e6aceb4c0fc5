/*
 * Top-level Gson model of the getMCAConfig reply: a response code, a version string and the nested
 * MCAConfigInfo, which is null when the reply has no MCA_Config_Info entry.
 */
package com.ralrerio.mca.task.getMcaConfig;

import com.google.gson.annotations.SerializedName;

public class ResponseGetMcaConfig {
    /**
     * Named values 200 and 210 for responseCode; error responses built in GetMcaConfigCMD use
     * ResponseCodeMca.RESPONSE_ERROR instead.
     */
    public static final int RESPONSE_OK = 200;
    public static final int RESPONSE_WRONG_SESSION_ID = 210;

    @SerializedName("responseCode")
    private int responseCode;

    @SerializedName("VersionConfig")
    private String versionConfig;

    @SerializedName("MCA_Config_Info")
    private MCAConfigInfo configInfo;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getVersionConfig() {
        return versionConfig;
    }

    public void setVersionConfig(String versionConfig) {
        this.versionConfig = versionConfig;
    }

    public MCAConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(MCAConfigInfo configInfo) {
        this.configInfo = configInfo;
    }
}
