package com.ralrerio.mca.task.newApi.service.getDetailService;

/**
 * Service details: e-mail, forward and notify-me state and the sleep window ("HH:mm:ss", "" or null
 * when none), with the MCA response code.
 */
public class ResponseGetDetailService {
    private int responseCode;
    private EmailDetail emailDetail;
    private ForwardDetail forwardDetail;
    private NotifyMeDetail notifyMeDetail;
    private String sleepBegin;
    private String sleepEnd;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public EmailDetail getEmailDetail() {
        return emailDetail;
    }

    public ForwardDetail getForwardDetail() {
        return forwardDetail;
    }

    public NotifyMeDetail getNotifyMeDetail() {
        return notifyMeDetail;
    }

    public String getSleepBegin() {
        return sleepBegin;
    }

    public String getSleepEnd() {
        return sleepEnd;
    }
}
