/*
 * Login body: authentication id, device id, account id and password. Having no getters, it is read
 * only by reflection. Under Gson's default mapping the field names are the keys sent.
 */
package com.lordetor.sdk.task.login;

public class RequestLogin {
    private String authenticationId;
    private String devId;
    private String accountId;
    private String password;

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
