/*
 * Hands phone, SMS, email, web and settings actions to other apps through intents, and wraps the
 * clipboard, vibration and notification system services. The call and dial helpers take numbers in
 * international form and turn them into a local number before use.
 */
package com.ralrerio.mca.util;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.ClipboardManager;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;

import java.util.ArrayList;

public class PhoneUtils {

    /**
     * Make Call Phone
     *
     * @param context current activity
     * @param phone   phone number with leading "84"
     */
    public static void callPhoneNumber(Context context, String phone) {
        // Only the length of COUNTRY_CODE_DEFAULT is used: that many leading characters are cut
        // and a "0" is added. With a two-character code, "84912345678" becomes "0912345678"; a
        // shorter input throws StringIndexOutOfBoundsException.
        String phoneTemp = "0" + phone.substring(Constants.COUNTRY_CODE_DEFAULT.length());
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneTemp));
        // From API 23 the call starts only if CALL_PHONE is already granted; otherwise nothing
        // happens and no permission request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                context.startActivity(callIntent);
            }
        } else {
            context.startActivity(callIntent);
        }
    }

    /**
     * Open the dialer with a phone number
     *
     * @param context current activity
     * @param phone   phone number with leading "84"
     */
    public static void dialPhoneNumber(Context context, String phone) {
        String phoneTemp = "0" + phone.substring(Constants.COUNTRY_CODE_DEFAULT.length());

        Uri call = Uri.parse("tel:" + phoneTemp);
        // ACTION_DIAL only fills in the dialer, so it needs no call permission.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, call);
        context.startActivity(dialIntent);
    }

    /**
     * Send SMS
     *
     * @param context current activity
     * @param phones  phone numbers
     */
    public static void sendSMS(Context context, String phones) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phones));
        context.startActivity(intent);
    }

    public static void sendListSMS(Context context, ArrayList<String> listPhoneNumber) {
        // Returning early on an empty list also keeps the trailing-comma cut below from running on
        // an empty string.
        if (listPhoneNumber.size() == 0) {
            return;
        }
        String strSMS = "";
        for (String phone : listPhoneNumber) {
            strSMS += phone + ",";
        }
        // Drops the final comma, so ["a", "b"] gives "a,b".
        strSMS = strSMS.substring(0, strSMS.length() - 1);

        Uri sms_uri = Uri.parse("smsto:" + strSMS);
        Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
        context.startActivity(sms_intent);
    }

    public static void sendListEmail(Context context, ArrayList<String> listEmail, String subject) {
        if (listEmail.size() == 0) {
            return;
        }
        String strEmail = "";
        for (String mail : listEmail) {
            strEmail += mail + ",";
        }
        strEmail = strEmail.substring(0, strEmail.length() - 1);

        Uri email_uri = Uri.parse("mailto:" + strEmail);
        Intent email_intent = new Intent(Intent.ACTION_SENDTO, email_uri);
        email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // createChooser lets the user pick the mail app, and the subject is passed along as
        // EXTRA_SUBJECT.
        context.startActivity(Intent.createChooser(email_intent, "Send mail.."));
    }

    /**
     * Copy to clip board
     *
     * @param context current activity
     * @param text    copy content
     */
    public static void copyToClipboard(Context context, String text) {
        // Before API 11 only android.text.ClipboardManager exists; later versions use the
        // android.content version with a labelled ClipData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static void vibrate(Context context, long time) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // time is in milliseconds.
        v.vibrate(time);
    }

    public static void openUrlWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openAppDetail(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An instance method, unlike the static one in NotificationUtil, and it sets the icon at every
     * API level; it also posts with id -1, so the two replace each other's notification.
     */
    public void makeSoundNotification(Context context) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.new_ic_launcher);
        Notification notification = mBuilder.build();
        notification.defaults = Notification.DEFAULT_ALL;
        //get system notification
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //sound notification
        mNotifyMgr.notify(-1, notification);
    }
}
