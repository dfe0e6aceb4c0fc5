/*
 * Update body: device id, account id and the AccountInfo holding the new profile values. Without
 * getters it is read only via reflection, as in JSON serialisation.
 */
package com.lordetor.sdk.task.updateAccountInfo;

import com.lordetor.sdk.model.AccountInfo;

public class RequestUpdateAccountInfo {
    private String devId;
    private String accountId;
    private AccountInfo accountInfo;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }
}
