package com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook;

/**
 * One entry of a reply's "fails" list: a contact the service could not add to the phone book.
 * The app reads no member of it.
 */
public class ResultAddPhoneBook {
}
