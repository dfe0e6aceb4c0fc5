/*
 * Handles a call-back reminder broadcast. It parses the pipe-separated extra into a Content
 * record, posts a notification for it, then cancels the alarm keyed by the number in the intent's
 * data URI. The notification's expanded custom view carries call and message buttons. Tapping the
 * notification opens the detail screen, which receives the page fetched from PageCallManager in
 * serialized form.
 */
package com.ralrerio.mca.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.util.DeviceUtil;
import com.ralrerio.mca.util.ObjectSerializer;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.view.activity.ActivityDetailMissCall;

import java.io.IOException;
import java.io.InputStream;

public class CallBackLaterReceiver extends BroadcastReceiver {

    private String TAG = CallBackLaterReceiver.class.getSimpleName();
    private String content = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Receiver Alarm");
        // content format: id|avatar|name|phone|time
        content = intent.getStringExtra("intent_key_alarm_call_back");

        // Parsing runs before the alarm is cancelled, so a malformed extra throws before
        // cancelAlarm is reached.
        makeNotification(context, parseContent(context, content));

        // The alarm key is the part of the data URI after the scheme colon, parsed as a long: a
        // URI ending ":12345" gives key 12345. A missing data URI or a non-numeric part throws
        // here.
        long key = Long.parseLong(intent.getData().getSchemeSpecificPart());
        DeviceUtil.cancelAlarm(context, key);

    }

    private void makeNotification(Context mContext, Content content) {
        RemoteViews myContentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        // An avatar stored as "" or the text "null" is null here, and the launcher icon is shown
        // instead.
        if (content.getAvatarUri() != null) {
            // The photo stream may be null, which is why the close below checks for null; the
            // stream is closed only after decoding has finished.
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(),
                    Uri.parse(content.getAvatarUri()));

            final Bitmap bitmap = BitmapFactory.decodeStream(input);
            myContentView.setImageViewBitmap(R.id.notificationImage, bitmap);
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            myContentView.setImageViewResource(R.id.notificationImage, R.drawable.new_ic_launcher);
        }

        myContentView.setTextViewText(R.id.notificationTitle, content.getName());
        // The date line shows the reminder's lastTime, formatted by TimeUtil.
        myContentView.setTextViewText(R.id.notificationDate, TimeUtil.convertLongToString(content.getLastTime()));
        myContentView.setTextViewText(R.id.notificationContent, content.getPhoneNumber());

        final String phoneNumber = content.getPhoneNumber();

        // The page id is the request code of each PendingIntent, so a reminder for another page
        // does not cancel the ones of a notification still shown.
        // call intent
        Intent callIntent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + phoneNumber));
        PendingIntent pIntentCall = PendingIntent.getActivity(mContext, (int) content.getPageId(), callIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        myContentView.setOnClickPendingIntent(R.id.notificationBtnCall, pIntentCall);

        // message intent
        Intent messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
        PendingIntent pIntentMessage = PendingIntent.getActivity(mContext, (int) content.getPageId(), messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        myContentView.setOnClickPendingIntent(R.id.notificationBtnMessage, pIntentMessage);

        Intent intentHome = new Intent(mContext, ActivityDetailMissCall.class);
        // add data
        Bundle b = new Bundle();
        String serializePageCallModel = "";
        try {
            // The page is looked up again by id, so the detail screen gets the stored item rather
            // than only the five fields in the extra. If serialization fails, the extra is left as
            // an empty string.
            PageCallItem pageCallItem = PageCallManager.getInstance().getPageCallItemByPageId(content.getPageId());
            serializePageCallModel = ObjectSerializer.serialize(pageCallItem);

        } catch (IOException e) {
            e.printStackTrace();
        }
        b.putString("intent_key_1", serializePageCallModel);
        intentHome.putExtras(b);

        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent of the same page, so only its latest
        // extras are delivered.
        PendingIntent pIntentHome = PendingIntent.getActivity(mContext, (int) content.getPageId(), intentHome, PendingIntent.FLAG_CANCEL_CURRENT);

        String contactName = "";
        // The text falls back to the phone number when the name is empty, e.g. an empty name with
        // phone "0912" shows "0912".
        if (content.getName().length() != 0) {
            contactName = content.getName();
        } else {
            contactName = content.getPhoneNumber();
        }

        Notification notification = builder
                .setContentTitle("MCA")
                .setContentText(mContext.getResources().getString(R.string.notification_call_back, contactName))
                .setSmallIcon(R.drawable.new_ic_launcher)
                .setContentIntent(pIntentHome)
                .build();

        // The custom view is set as the expanded layout only on API 16 and above; older versions
        // show just the builder's title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = myContentView;
        }

        // Assigning flags replaces any that the builder set, leaving only auto-cancel so a tap
        // dismisses the notification; DEFAULT_ALL enables the default sound, vibration and lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String pageId = String.valueOf(content.getPageId());
        // The notification id is the last six digits of the page id, e.g. page 1700000123456 gives
        // id 123456. Pages that share their last six digits replace each other's notification, and
        // a page id shorter than six digits makes substring throw.
        notificationManager.notify(Integer.parseInt(pageId.substring(pageId.length() - 6, pageId.length())), notification);
    }

    private Content parseContent(Context context, String content) {
        Content obj = new Content();
        // The pipe is escaped because split takes a regex. The fields are id, avatar, name, phone
        // and time, and fewer than five fields makes the indexing throw.
        String[] arr = content.split("\\|");
        long pageId = Long.parseLong(arr[0]);
        String avatarUri = arr[1].equals("null") || arr[1].isEmpty() ? null : arr[1];
        String name = arr[2];
        // The first n characters of the phone are dropped, where n is the length of the default
        // country code, and "0" is put in front. With a two-character code, "xx912" becomes
        // "0912", whatever those two characters were.
        String phoneNumber = "0" + arr[3].substring(Constants.COUNTRY_CODE_DEFAULT.length());
        long lastTime = Long.parseLong(arr[4]);

        obj.setPageId(pageId);
        obj.setAvatarUri(avatarUri);
        obj.setName(name);
        obj.setPhoneNumber(phoneNumber);
        obj.setLastTime(lastTime);

        return obj;
    }
}
