/*
 * Collects device and SIM details into one DeviceInfo held in a static field, and schedules or
 * cancels repeating wake-up alarms that broadcast to CallBackLaterReceiver. setAlarm and
 * cancelAlarm must get the same timeSave for a cancel to reach an alarm set earlier, because that
 * value becomes the intent data that tells the alarms apart.
 */
package com.ralrerio.mca.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.lordetor.sdk.model.DeviceInfo;
import com.ralrerio.mca.receiver.CallBackLaterReceiver;

public class DeviceUtil {

    /**
     * Filled on the first call to getInformationOfPhone and returned as is afterwards, so later
     * calls ignore their context and never re-read the phone state.
     */
    private static DeviceInfo info = null;

    public static String VINAPHONE_NETWORK = "Vinaphone";
    public static String VIETTEL_NETWORK = "VIETTEL";
    public static String RALRERIO_NETWORK = "";
    public static String GMOBILE_NETWORK = "";
    public static String VIETNAMMOBILE_NETWORK = "";

    private String TAG = DeviceUtil.class.getSimpleName();

    /**
     * Get info of device, cached after the first call
     */
    public static DeviceInfo getInformationOfPhone(Context context) {
        if (info != null) return info;

        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMEINumber = manager.getDeviceId();
        String phoneNumber = manager.getLine1Number();

        String operationName = manager.getNetworkOperatorName();

        // Each missing value becomes an empty string, so these three DeviceInfo fields never hold
        // null.
        if (IMEINumber == null)
            IMEINumber = "";
        if (phoneNumber == null || phoneNumber.length() == 0)
            phoneNumber = "";
        if (operationName == null)
            operationName = "";

        // deviceName takes the form DEVICE|MODEL|PRODUCT, and other is the kernel version followed
        // by the firmware incremental in parentheses.
        int osVersion = Build.VERSION.SDK_INT;

        // Device
        String deviceName = Build.DEVICE + "|" + Build.MODEL + "|" + Build.PRODUCT;
        //other: os version, firmware version (incremental)
        String other = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";

        info = new DeviceInfo();
        info.setIMEINumber(IMEINumber);
        info.setOperationName(operationName);
        info.setPhoneNumber(phoneNumber);
        info.setOsName("android");
        info.setOsVersion(osVersion);
        info.setDeviceName(deviceName);
        info.setOther(other);
        return info;
    }

    public static void setAlarm(Context context, long elapseTimeMilis, String token, long timeSave) {
        // setup a boardcast intent and pass to the alarm manager
        // so at the time desired it will be triggered
        Intent intent = new Intent(context, CallBackLaterReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString("intent_key_alarm_call_back", token);
        intent.putExtras(bundle);
        // Unique data so each key gets its own pending intent
        intent.setData(Uri.parse("timer:" + timeSave));
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per timeSave and swaps in the newest token
        // when setAlarm runs again for the same timeSave; the request code is 1 for all of them,
        // so only the data tells them apart.
        PendingIntent mAlarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //set repeating alarm
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires elapseTimeMilis after now on the elapsed-realtime clock and wakes
        // the device, then it repeats every elapseTimeMilis; for example, 60000 fires at now+60 s,
        // now+120 s and so on until it is cancelled.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + elapseTimeMilis, elapseTimeMilis, mAlarmIntent);
    }

    public static void cancelAlarm(Context context, long timeSave) {
        Intent intent = new Intent(context, CallBackLaterReceiver.class);
        intent.setData(Uri.parse("timer:" + timeSave));
        // This intent matches the one from setAlarm by target class and data, and extras are not
        // part of that match, so the token need not be repeated.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
