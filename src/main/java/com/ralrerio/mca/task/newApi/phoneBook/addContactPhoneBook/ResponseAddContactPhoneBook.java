/*
 * Holds the server's answer to a contact upload. Gson fills it from the JSON keys responseCode,
 * responseDesc and fails; on a network error it is built by hand with only a response code.
 */
package com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseAddContactPhoneBook {

    /**
     * response code
     */
    @SerializedName("responseCode")
    private int responseCode;

    /**
     * response desc
     */
    @SerializedName("responseDesc")
    private String responseDesc;

    /**
     * list result add phone book
     */
    @SerializedName("fails")
    private List<ResultAddPhoneBook> listResult;

    public static final int RESPONSE_CODE_ERROR_ADD_CONTACT = 600;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Backed by the JSON key fails, so it holds the entries of that array. It is null when the key
     * is absent or when the response was built locally.
     */
    public List<ResultAddPhoneBook> getListResult() {
        return listResult;
    }

    public void setListResult(List<ResultAddPhoneBook> listResult) {
        this.listResult = listResult;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }
}
