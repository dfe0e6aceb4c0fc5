/*
 * Logs the outcome of a broadcast from its result code: RESULT_OK as delivered, RESULT_CANCELED as
 * not delivered, and nothing for any other code.
 */
package com.ralrerio.mca.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmsDeliveredReceiver extends BroadcastReceiver {
    private String TAG = SmsDeliveredReceiver.class.getSimpleName();

    public SmsDeliveredReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The code comes from getResultCode, which is set by whoever sent the broadcast, not from
        // the intent's extras.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                Log.d(TAG, "SMS delivered");
                break;
            case Activity.RESULT_CANCELED:

                Log.d(TAG, "SMS not delivered");
                break;
        }
    }
}
