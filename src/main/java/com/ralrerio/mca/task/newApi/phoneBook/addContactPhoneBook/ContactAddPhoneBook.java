/*
 * Only setters exist, so nothing in the app reads these fields back; they leave when the enclosing
 * request is serialized, so renaming one changes the key sent.
 */
package com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook;

/**
 * One contact sent to the phone book.
 */
public class ContactAddPhoneBook {
    private String phoneNumber;
    private String name;
    private String description;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
