/*
 * Payload of an update reply, wrapping the AccountInfo the server returns.
 */
package com.lordetor.sdk.task.updateAccountInfo;

import com.lordetor.sdk.model.AccountInfo;

public class ResponseUpdateAccountInfo {
    private AccountInfo accountInfo;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }
}
