/*
 * Turns two app actions into notifications: a request-info broadcast and a reload-promotion
 * broadcast. Each carries a text under intent_key_1 and a URL under intent_key_2. makeNotification
 * gives both the survey title string and uses the text as the content. The request type opens the
 * URL in a viewer when a URL is present. The promotion type ignores the URL and opens ActivityHome
 * with -1 under intent_key_1.
 */
package com.ralrerio.mca.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralrerio.mca.R;
import com.ralrerio.mca.view.activity.ActivityHome;

/**
 * receiver request
 */
public class NotifyReceiver extends BroadcastReceiver {

    private static final String TAG = NotifyReceiver.class.getSimpleName();

    public static final String KEY_REQUEST_INFO_RECEIVER = "key_request_info_receiver";
    public static final String KEY_RELOAD_PROMOTION_RECEIVER = "key_reload_promotion_receiver";

    private static final int TYPE_REQUEST_PENDING = 1;
    private static final int TYPE_RELOAD_PROMOTION = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String titleExtra;
        String redirectUrl;
        // An intent with no action throws here. The two checks are separate ifs, but since the
        // constants differ, an action can match at most one of them.
        if (intent.getAction().equals(KEY_REQUEST_INFO_RECEIVER)) {
            Log.d(TAG, "Received Request info Notify");
            // The extras bundle must exist for a matched action; a key that is absent just yields
            // null.
            titleExtra = intent.getExtras().getString("intent_key_1");
            redirectUrl = intent.getExtras().getString("intent_key_2");

            makeNotification(context, titleExtra, redirectUrl, TYPE_REQUEST_PENDING);
        }

        if (intent.getAction().equals(KEY_RELOAD_PROMOTION_RECEIVER)) {
            Log.d(TAG, "Received Reload promotion Notify");
            titleExtra = intent.getExtras().getString("intent_key_1");
            redirectUrl = intent.getExtras().getString("intent_key_2");

            makeNotification(context, titleExtra, redirectUrl, TYPE_RELOAD_PROMOTION);
        }
    }

    private void makeNotification(Context context, String title, String redirectUrl, int type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
                .setContentTitle(context.getResources().getString(R.string.notification_survey_title))
                .setSmallIcon(R.drawable.new_ic_launcher);

        switch (type) {
            case TYPE_REQUEST_PENDING: {
                builder.setContentText(title);
                // When there is no URL, the content intent wraps an empty Intent instead of a view
                // intent.
                if (redirectUrl != null) {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                    // Both types use request code 0. FLAG_CANCEL_CURRENT first cancels any
                    // existing PendingIntent that matches this code and intent.
                    PendingIntent pIntentCall = PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(pIntentCall);
                } else {
                    PendingIntent pIntentCall = PendingIntent.getActivity(context, 0, new Intent(), 0);
                    builder.setContentIntent(pIntentCall);
                }
                break;
            }

            case TYPE_RELOAD_PROMOTION: {
                builder.setContentText(title);
                Intent intentHome = new Intent(context, ActivityHome.class);
                // add data
                Bundle b = new Bundle();
                // For this path, ActivityHome receives -1 under intent_key_1.
                b.putInt("intent_key_1", -1);
                intentHome.putExtras(b);
                PendingIntent pIntentCall = PendingIntent.getActivity(context, 0, intentHome, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pIntentCall);
                break;
            }

            // Any other type would get no content text or content intent; onReceive only ever
            // passes the two constants.
            default:
                break;
        }

        Notification notification = builder.build();
        // Assigning flags keeps only auto-cancel, so a tap dismisses the notice.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The type is the notification id, 1 or 2, so a new notice replaces the last one of its
        // type. A call-back notification whose page id ends in 000001 or 000002 gets the same id.
        notificationManager.notify(type, notification);
    }
}
