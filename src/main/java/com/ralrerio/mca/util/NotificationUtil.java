/*
 * Posts a notification with id -1 and DEFAULT_ALL, so it plays the default sound and vibration;
 * each call replaces the previous notification with that id.
 */
package com.ralrerio.mca.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralrerio.mca.R;

public class NotificationUtil {

    public static void makeSoundNotification(Context context) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // The icon, the missed-call title and auto-cancel are set only from API 23 (M) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder.setSmallIcon(R.drawable.new_ic_launcher);
            mBuilder.setContentTitle(context.getResources().getString(R.string.notification_title_have_miss_call));
            mBuilder.setAutoCancel(true);
        }
        Notification notification = mBuilder.build();
        notification.defaults = Notification.DEFAULT_ALL;
        //get system notification
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //sound notification
        mNotifyMgr.notify(-1, notification);
    }
}
