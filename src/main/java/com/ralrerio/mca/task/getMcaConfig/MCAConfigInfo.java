/*
 * Gson model for the configuration block of the getMCAConfig reply, holding five string settings
 * with plain getters and setters.
 */
package com.ralrerio.mca.task.getMcaConfig;

import com.google.gson.annotations.SerializedName;

public class MCAConfigInfo {
    /**
     * Gson matches the quoted key, not the field name, so a field can be renamed freely, but
     * changing a key string changes which JSON entry fills the field.
     */
    @SerializedName("FILLTER_PARTTERN")
    private String filterPattern;

    @SerializedName("FORWARD_ADD_SYNTAXT")
    private String contentForwardGuide;

    @SerializedName("NETWORK_PERFIX")
    private String networkPrefix;

    /**
     * A key absent from the reply leaves its field null, so callers of these getters must handle
     * null.
     */
    @SerializedName("SHARE_SMS")
    private String shareSms;

    @SerializedName("SHARE_FACEBOOK")
    private String shareFacebook;

    public String getFilterPattern() {
        return filterPattern;
    }

    public void setFilterPattern(String filterPattern) {
        this.filterPattern = filterPattern;
    }

    public String getContentForwardGuide() {
        return contentForwardGuide;
    }

    public void setContentForwardGuide(String contentForwardGuide) {
        this.contentForwardGuide = contentForwardGuide;
    }

    public String getNetworkPrefix() {
        return networkPrefix;
    }

    public void setNetworkPrefix(String networkPrefix) {
        this.networkPrefix = networkPrefix;
    }

    public String getShareSms() {
        return shareSms;
    }

    public void setShareSms(String shareSms) {
        this.shareSms = shareSms;
    }

    public String getShareFacebook() {
        return shareFacebook;
    }

    public void setShareFacebook(String shareFacebook) {
        this.shareFacebook = shareFacebook;
    }
}
