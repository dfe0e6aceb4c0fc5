package com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook;

import java.util.List;

/**
 * Reply with the MCA response code (200 ok, 210 wrong session; -2 is set locally on a request
 * error) and its text.
 */
public class ResponseGetListContactPhoneBook {
    private int responseCode;
    private String responseDesc;
    private int page;
    private List<ContactPhoneBook> listPhoneBook;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public int getPage() {
        return page;
    }

    public List<ContactPhoneBook> getListPhoneBook() {
        return listPhoneBook;
    }
}
