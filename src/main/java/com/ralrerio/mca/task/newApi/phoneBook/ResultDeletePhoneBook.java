package com.ralrerio.mca.task.newApi.phoneBook;

/**
 * One entry of a reply's "fails" list: a phone book entry the service could not delete.
 * The app reads no member of it.
 */
public class ResultDeletePhoneBook {
}
