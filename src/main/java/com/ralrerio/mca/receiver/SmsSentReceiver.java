/*
 * Reports the result code of a send broadcast to the log and, for most outcomes, to the user as a
 * short toast. Success is announced only for plain text messages, as reported by SmsUtil. Each
 * listed SmsManager error gets its own log line and toast.
 */
package com.ralrerio.mca.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.util.SmsUtil;

public class SmsSentReceiver extends BroadcastReceiver {
    private String TAG = SmsSentReceiver.class.getSimpleName();

    public SmsSentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Codes not matched below, RESULT_CANCELED among them, produce neither a log line nor a
        // toast.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Log.d(TAG, "SMS Sent");
                // The type is read from SmsUtil when the broadcast arrives, not from the intent,
                // so it reflects what SmsUtil reports at that moment. Any other type finishes
                // without a toast.
                switch (SmsUtil.getTypeOfSMSMessage()){
                    case Constants.TYPE_TEXT_MESSAGE:
                        Toast.makeText(context, context.getResources().getString(R.string.toast_sent_sms_success), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;

                }

                break;

            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                Log.d(TAG, "SMS sending error generic failure");
                Toast.makeText(context, context.getResources().getString(R.string.toast_sent_sms_failed), Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Log.d(TAG, "SMS Send Radio off");
                // The radio-off and null-PDU toasts use fixed English text, while generic failure
                // and no service use string resources.
                Toast.makeText(context, "Radio off", Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                Log.d(TAG, "SMS Send Null PDU");
                Toast.makeText(context, "Null PDU", Toast.LENGTH_SHORT).show();
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Log.d(TAG, "SMS Send No service");
                Toast.makeText(context, context.getResources().getString(R.string.toast_sent_sms_no_service), Toast.LENGTH_SHORT).show();
                break;

        }
    }
}
