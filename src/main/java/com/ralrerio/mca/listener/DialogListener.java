/*
 * Callback pair with one method for a positive and one for a negative button click.
 */
package com.ralrerio.mca.listener;

public interface DialogListener {
    void onClickPositiveButton();
    void onClickNegativeButton();
}
