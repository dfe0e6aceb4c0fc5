package com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook;

import java.util.List;

/**
 * JSON body of the request: the session id and the contacts to add; Gson keys are the field names.
 */
public class RequestAddContactPhoneBook {
    private String sessionId;
    private List<ContactAddPhoneBook> listContact;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setListContact(List<ContactAddPhoneBook> listContact) {
        this.listContact = listContact;
    }
}
