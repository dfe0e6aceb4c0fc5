package com.nostra13.socialsharing.twitter;

import android.util.Log;

/**
 * Plain stand-in for the Twitter sign-in and posting service, which is not reachable here: it never
 * becomes authorised, and publishing posts nothing.
 */
public class TwitterFacade {

    private static final String TAG = "TwitterFacade";

    public TwitterFacade(android.content.Context context, String consumerKey, String consumerSecret) {
    }

    public boolean isAuthorized() {
        return false;
    }

    public void authorize() {
        Log.w(TAG, "no Twitter sign-in service here");
    }

    public void publishMessage(String message) {
        Log.w(TAG, "not authorised, nothing posted");
    }
}
