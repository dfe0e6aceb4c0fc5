package com.ralrerio.mca.task.newApi.service.getMyPackage;

/**
 * Reply with the MCA response code (200 ok, 210 wrong session; -2 is set locally on a request
 * error) and its text.
 */
public class ResponseGetMyPackage {
    private int responseCode;
    private String responseDesc;
    private String packageName;
    private int status;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }
}
