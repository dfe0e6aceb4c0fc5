/*
 * Logout body naming the device id and account id to sign out.
 */
package com.lordetor.sdk.task.logout;

public class RequestLogout {
    private String devId;
    private String accountId;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
