package com.ralrerio.mca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ralrerio.mca.util.SmsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each incoming SMS (the parts of a long one joined) to SmsUtil: the OTP from 9232 and
 * the MCA SMS from the operator's short code.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> bodies = new LinkedHashMap<String, String>();
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String from = sms.getOriginatingAddress();
            String body = bodies.get(from);
            bodies.put(from, (body == null ? "" : body) + sms.getMessageBody());
        }
        for (Map.Entry<String, String> sms : bodies.entrySet()) {
            SmsUtil.parseSmsOTP(context, sms.getKey(), sms.getValue());
            SmsUtil.parseSmsMca(context, sms.getKey(), sms.getValue(), false);
        }
    }
}
