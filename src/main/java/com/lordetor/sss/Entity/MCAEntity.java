/*
 * Mutable record for one call, holding caller, call ID, call time, called number, caller name and
 * a call count, each defaulting to an empty string or zero; toString prints every field except the
 * count.
 */
package com.lordetor.sss.Entity;

public class MCAEntity {

    String caller = "";
    String callID = "";
    /**
     * Milliseconds; parseMCAEntity adds a parsed date and a time-of-day offset into it.
     */
    long callTime = 0;
    String called = "";
    String callerName = "";
    /**
     * How many calls the record stands for; parseSmsMca adds copies of the record when this
     * exceeds 1.
     */
    int callNum = 0;

    public int getCallNum() {
        return callNum;
    }

    public void setCallNum(int callNum) {
        this.callNum = callNum;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    @Override
    public String toString() {
        return "caller: " + this.caller + " callID:" + this.callID + " callTime: " + this.callTime
                + " called: " + this.called + " callerName: " + this.callerName;
    }
}
