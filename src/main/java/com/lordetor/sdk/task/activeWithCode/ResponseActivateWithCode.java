/*
 * Carries one authenticationId string, which Gson reads from the JSON key of the same name while
 * ignoring any other keys.
 */
package com.lordetor.sdk.task.activeWithCode;

import com.google.gson.annotations.SerializedName;

public class ResponseActivateWithCode {
    @SerializedName("authenticationId")
    private String authenticationId;


    public String getAuthenticationId() {
        return authenticationId;
    }

    public void setAuthenticationId(String authenticationId) {
        this.authenticationId = authenticationId;
    }


}
