/*
 * Holds the delete-all result as Gson maps it from JSON: the response code, the description, and
 * the "fails" array as ResultDeletePhoneBook entries. On a transport error the command sets only
 * the response code, and the list and description stay null.
 */
package com.ralrerio.mca.task.newApi.phoneBook.deleteAllContactPhoneBook;

import com.google.gson.annotations.SerializedName;
import com.ralrerio.mca.task.newApi.phoneBook.ResultDeletePhoneBook;

import java.util.List;

public class ResponseDeleteAllContactPhoneBook {
    @SerializedName("responseCode")
    private int responseCode;
    /**
     * Filled from the JSON key "fails", and null when that key is absent.
     */
    @SerializedName("fails")
    private List<ResultDeletePhoneBook> listResult;
    @SerializedName("responseDesc")
    private String responseDesc;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public List<ResultDeletePhoneBook> getListResult() {
        return listResult;
    }

    public void setListResult(List<ResultDeletePhoneBook> listResult) {
        this.listResult = listResult;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public static final int RESPONSE_CODE_ERROR_DELETE_CONTACT = 600;
}
