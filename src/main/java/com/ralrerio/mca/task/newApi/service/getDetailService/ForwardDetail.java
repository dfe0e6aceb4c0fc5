package com.ralrerio.mca.task.newApi.service.getDetailService;

/**
 * Call forwarding of the service details: status 1 = registered, msisdn "" = no number yet.
 */
public class ForwardDetail {
    private int status;
    private String msisdn;

    public int getStatus() {
        return status;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
