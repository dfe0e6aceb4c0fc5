/*
 * A mutable holder for one reminder's page id, avatar URI, name, phone number and last time;
 * setters store values as given without checks, so unset strings read null and unset numbers 0
 * until something fills them.
 */
package com.ralrerio.mca.receiver;

/**
 * The page a call-back reminder is for, parsed from the alarm's token.
 */
public class Content {
    private long pageId;
    private String avatarUri;
    private String name;
    private String phoneNumber;
    /**
     * A long like pageId, so values beyond the int range fit.
     */
    private long lastTime;

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
