/*
 * Gson model of the package-list reply, holding a numeric response code, a description, and the
 * "packages" array mapped onto listPackage.
 */
package com.ralrerio.mca.task.newApi.service.getListPackage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGetListPackage {

    /**
     * Gson leaves this at 0 when the key is absent; on failures the command sets the error code
     * itself.
     */
    @SerializedName("responseCode")
    private int responseCode;
    @SerializedName("responseDesc")
    private String responseDesc;
    /**
     * The JSON key is "packages" while the field is listPackage; the field is null when the key is
     * missing and in error responses built by the command.
     */
    @SerializedName("packages")
    private List<PackageDetail> listPackage;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public List<PackageDetail> getListPackage() {
        return listPackage;
    }

    public void setListPackage(List<PackageDetail> listPackage) {
        this.listPackage = listPackage;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }
}
