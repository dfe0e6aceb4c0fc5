package com.ralrerio.mca.task.newApi.service.getDetailService;

/**
 * E-mail forwarding of the service details: status 1 = registered, email "" = no address yet.
 */
public class EmailDetail {
    private int status;
    private String email;

    public int getStatus() {
        return status;
    }

    public String getEmail() {
        return email;
    }
}
