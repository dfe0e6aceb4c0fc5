/*
 * Status part of each server reply: a numeric code and a description. ActivateCMD sets -1111 when
 * the request itself fails. Description has no setter, so it stays null on results built by hand.
 */
package com.lordetor.sdk.task;

public class ResponseResult {
    private int code;
    private String description;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }
}
