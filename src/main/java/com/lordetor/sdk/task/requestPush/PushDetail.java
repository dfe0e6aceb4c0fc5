/*
 * Read-only push message details: id, title, message, url, type, app id, action, sent time and
 * sender, all strings. With no setters, values arrive only by reflection, such as JSON mapping.
 * Type and sentTime stay text, so comparing or sorting them needs parsing by the caller.
 */
package com.lordetor.sdk.task.requestPush;

public class PushDetail {
    private String pushId;
    private String title;
    private String message;
    private String url;
    private String type;
    private String appId;
    private String action;
    private String sentTime;
    private String sender;

    public String getPushId() {
        return pushId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getAction() {
        return action;
    }

    public String getSentTime() {
        return sentTime;
    }

    public String getSender() {
        return sender;
    }
}
