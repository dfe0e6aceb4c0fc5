package com.ralrerio.mca.model;

/**
 * One missed call (row of miss_call): its page, call id, time (epoch ms), the called number and the
 * caller name the MCA service gave.
 */
public class MissCallItem {
    private long pageId;
    private String callId;
    private long time;
    private String calledNumber;
    private String nameMca;

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    public String getNameMca() {
        return nameMca;
    }

    public void setNameMca(String nameMca) {
        this.nameMca = nameMca;
    }
}
