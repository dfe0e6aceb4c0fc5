package com.ralrerio.mca.task.newApi.service.getDetailService;

import java.util.List;

/**
 * Notify-me of the service details: status 1 = registered, with its numbers.
 */
public class NotifyMeDetail {
    private int status;
    private List<String> listMsisdn;

    public int getStatus() {
        return status;
    }

    public List<String> getListMsisdn() {
        return listMsisdn;
    }
}
