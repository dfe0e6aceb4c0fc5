/*
 * Turns a ConfigInfo from the server into saved settings and serves them back to the rest of the
 * SDK. executeDataConfig writes every value to preferences and also keeps the notification,
 * promotion and service URLs in memory. The matching getters return the in-memory copy and fall
 * back to preferences when it is null, while every other getter reads preferences on each call. A
 * single lazily created instance holds that in-memory state.
 */
package com.lordetor.sdk.task.config;

import android.content.Context;

import com.lordetor.sdk.util.PreferenceElc;

public class ConfigManager {
    private static ConfigManager mInstance;

    private String urlNotification;
    private String urlPromotion;
    private String urlService;

    /**
     * Created on the first call and reused afterwards, so the cached URL fields live on this one
     * shared instance.
     */
    public static ConfigManager getInstance() {
        if (mInstance == null) mInstance = new ConfigManager();
        return mInstance;
    }

    /**
     * configInfo must not be null. The three URL fields are overwritten before anything is saved,
     * so the cached getters return the new values even before the preference writes below finish.
     */
    public void executeDataConfig(Context context, ConfigInfo configInfo) {
        boolean isShowPromotionTab = configInfo.isEnablePromotionTab();
        String feedbackEmail = configInfo.getFeedbackEmail();
        String feedbackSubject = configInfo.getFeedbackSubject();
        String urlHelp = configInfo.getUrlHelp();
        String urlPolicy = configInfo.getUrlPolicy();
        String urlStoreAndroid = configInfo.getStoreAndroid();
        String urlStoreIos = configInfo.getStoreIos();
        urlNotification = configInfo.getUrlNotification();
        urlPromotion = configInfo.getUrlPromotion();
        urlService = configInfo.getUrlService();

        PreferenceElc.setBoolean(context, "prefs_config_is_show_promotion_tab", isShowPromotionTab);
        PreferenceElc.setString(context, "prefs_config_feedback_email", feedbackEmail);
        PreferenceElc.setString(context, "prefs_config_feedback_subject", feedbackSubject);
        PreferenceElc.setString(context, "prefs_config_url_help", urlHelp);
        PreferenceElc.setString(context, "prefs_config_url_policy", urlPolicy);
        PreferenceElc.setString(context, "prefs_config_url_store_android", urlStoreAndroid);
        PreferenceElc.setString(context, "prefs_config_url_store_ios", urlStoreIos);
        PreferenceElc.setString(context, "prefs_config_url_service", urlService);
        PreferenceElc.setString(context, "prefs_config_url_promotion", urlPromotion);
        PreferenceElc.setString(context, "prefs_config_url_notification", urlNotification);
    }

    public boolean isShowPromotionTab(Context context) {
        return PreferenceElc.getBoolean(context, "prefs_config_is_show_promotion_tab");
    }

    public String getUrlNotification(Context context) {
       // Once loaded, even an empty string is non-null and stays cached, so later preference
       // changes show up here only after executeDataConfig sets the field again.
       if (urlNotification == null) {
           urlNotification = PreferenceElc.getString(context,"prefs_config_url_notification","");
       }
       return urlNotification ;
    }

    public String getUrlPromotion(Context context) {
        if (urlPromotion == null) {
            urlPromotion = PreferenceElc.getString(context,"prefs_config_url_promotion","");
        }
        return urlPromotion;
    }

    public String getUrlService(Context context) {
        if (urlService == null) {
            urlService = PreferenceElc.getString(context,"prefs_config_url_service","");
        }
        return urlService;
    }

    /**
     * Unlike the three cached URLs, this getter and the ones below read preferences on every call
     * and return an empty string when nothing was saved.
     */
    public String getFeedbackEmail(Context context) {
        return PreferenceElc.getString(context,"prefs_config_feedback_email","");
    }

    public String getFeedbackSubject(Context context) {
        return PreferenceElc.getString(context,"prefs_config_feedback_subject","");
    }

    public String getUrlHelp(Context context) {
        return PreferenceElc.getString(context, "prefs_config_url_help", "");
    }

    public String getUrlPolicy(Context context) {
        return PreferenceElc.getString(context, "prefs_config_url_policy", "");
    }

    public String getUrlStoreAndroid(Context context) {
        return PreferenceElc.getString(context, "prefs_config_url_store_android", "");
    }
}
