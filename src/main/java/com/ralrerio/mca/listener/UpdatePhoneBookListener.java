/*
 * Single-method callback with no arguments, named for a reload of the phone book.
 */
package com.ralrerio.mca.listener;

public interface UpdatePhoneBookListener {
    void onReloaded();
}
