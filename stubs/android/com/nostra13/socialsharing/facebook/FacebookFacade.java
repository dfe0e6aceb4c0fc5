package com.nostra13.socialsharing.facebook;

import android.util.Log;

/**
 * Plain stand-in for the Facebook sign-in and posting service, which is not reachable here: it never
 * becomes authorised, and publishing posts nothing.
 */
public class FacebookFacade {

    private static final String TAG = "FacebookFacade";

    public FacebookFacade(android.app.Activity activity, String appId) {
    }

    public boolean isAuthorized() {
        return false;
    }

    public void authorize() {
        Log.w(TAG, "no Facebook sign-in service here");
    }

    public void publishMessage(String message) {
        Log.w(TAG, "not authorised, nothing posted");
    }

    public void publishMessage(String message, String link, String linkName, String linkDescription, String pictureUrl) {
        publishMessage(message);
    }
}
