/*
 * A mutable holder for one missed call with plain accessors and no checks: setters store what they
 * get, and fields never set read null, or 0 for callTime.
 */
package com.ralrerio.mca.task.getMissCall;

/**
 * One missed call of the MCA_Info list: caller number, time (epoch ms), caller name, called number.
 */
public class MCAInf {
    private String callId;
    private String caller;
    /**
     * Epoch milliseconds need a long; for instance 1,500,000,000,000 is far past the int maximum
     * of 2,147,483,647.
     */
    private long callTime;
    private String callerName;
    private String called;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }
}
