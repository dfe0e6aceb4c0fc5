package com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook;

/**
 * One contact of a phone book page.
 */
public class ContactPhoneBook {
    private String phoneNumber;
    private String name;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }
}
