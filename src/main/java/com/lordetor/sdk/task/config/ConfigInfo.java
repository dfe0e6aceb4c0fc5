/*
 * Mirrors the server's configuration JSON, and Gson maps its snake_case keys onto these fields
 * through @SerializedName. It holds the promotion-tab flag, the feedback email and subject, the
 * help, policy, notification, service and promotion URLs, and the two store links.
 * ConfigManager.executeDataConfig reads it through the getters and copies each value into
 * preferences.
 */
package com.lordetor.sdk.task.config;

import com.google.gson.annotations.SerializedName;

public class ConfigInfo {
    /**
     * Kept as an int to match the JSON, and when the key is absent Gson leaves it at 0, which
     * reads as disabled.
     */
    @SerializedName("promotion_tab_enable")
    private int promotionTabEnable; // 0: disable, 1: enable
    @SerializedName("feedback_email")
    private String feedbackEmail;
    @SerializedName("feedback_subject")
    private String feedbackSubject;
    /**
     * The JSON key help_url lands in urlHelp, because the URL fields put the word url first while
     * the keys put it last.
     */
    @SerializedName("help_url")
    private String urlHelp;
    @SerializedName("policy_url")
    private String urlPolicy;
    @SerializedName("store_ios")
    private String storeIos;
    @SerializedName("store_android")
    private String storeAndroid;
    @SerializedName("notification_url")
    private String urlNotification;
    @SerializedName("service_url")
    private String urlService;
    @SerializedName("promotion_url")
    private String urlPromotion;

    /**
     * Any nonzero value counts as enabled, so 1 and also 2 give true, and only 0 gives false.
     */
    public boolean isEnablePromotionTab() {
        return promotionTabEnable != 0;
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    public String getFeedbackSubject() {
        return feedbackSubject;
    }

    public void setFeedbackSubject(String feedbackSubject) {
        this.feedbackSubject = feedbackSubject;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

    public void setUrlHelp(String urlHelp) {
        this.urlHelp = urlHelp;
    }

    public String getUrlNotification() {
        return urlNotification;
    }

    public void setUrlNotification(String urlNotification) {
        this.urlNotification = urlNotification;
    }

    public String getUrlPolicy() {
        return urlPolicy;
    }

    public void setUrlPolicy(String urlPolicy) {
        this.urlPolicy = urlPolicy;
    }

    public String getUrlPromotion() {
        return urlPromotion;
    }

    public void setUrlPromotion(String urlPromotion) {
        this.urlPromotion = urlPromotion;
    }

    public String getUrlService() {
        return urlService;
    }

    public void setUrlService(String urlService) {
        this.urlService = urlService;
    }

    public String getStoreAndroid() {
        return storeAndroid;
    }

    public void setStoreAndroid(String storeAndroid) {
        this.storeAndroid = storeAndroid;
    }

    public String getStoreIos() {
        return storeIos;
    }

    public void setStoreIos(String storeIos) {
        this.storeIos = storeIos;
    }
}
