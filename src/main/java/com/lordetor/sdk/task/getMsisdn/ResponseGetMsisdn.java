/*
 * Payload holding a single msisdn string, readable and settable.
 */
package com.lordetor.sdk.task.getMsisdn;

public class ResponseGetMsisdn {
    private String msisdn;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
