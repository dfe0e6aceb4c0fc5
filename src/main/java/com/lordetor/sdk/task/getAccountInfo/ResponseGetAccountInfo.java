/*
 * Payload of the account-info reply, wrapping one AccountInfo.
 */
package com.lordetor.sdk.task.getAccountInfo;

import com.lordetor.sdk.model.AccountInfo;

public class ResponseGetAccountInfo {
    private AccountInfo accountInfo;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }
}
