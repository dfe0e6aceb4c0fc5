/*
 * Logs every broadcast delivered to it, at error level and without checking the intent's action,
 * then asks NetworkUtil whether the network is available.
 */
package com.ralrerio.mca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordetor.sdk.util.NetworkUtil;

public class SSSUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = SSSUpdateReceiver.class.getSimpleName();

    public SSSUpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "Update app received");
        if (NetworkUtil.isNetworkAvailable(context)) {
        }
    }
}
