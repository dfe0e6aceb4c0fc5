/*
 * Receives push messages through the GCM base service and dispatches them by a numeric "type"
 * extra: fetching push detail and rebroadcasting its title and URL, broadcasting a title alone,
 * broadcasting a promotion reload, or refreshing configuration. A message with no type that is
 * titled MCA_Info triggers a missed-call fetch when the device is registered and online. Error and
 * unregistration callbacks log and show a toast on the main thread, while registration only logs
 * the ID.
 */
package com.ralrerio.mca;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.ConfigListener;
import com.lordetor.sdk.callback.GetPushDetailListener;
import com.lordetor.sdk.task.config.ResponseReqGetConfig;
import com.lordetor.sdk.task.requestPush.PushDetail;
import com.lordetor.sdk.util.NetworkUtil;
import com.google.android.gcm.GCMBaseIntentService;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";
    /**
     * Values of the "type" extra that onMessage switches on; any other number is ignored.
     */
    private static final int TYPE_REQUEST_INFO_MESSAGE = 1;
    private static final int TYPE_TITLE_ONLY = 2;
    private static final int TYPE_RELOAD_PROMOTION = 3;
    private static final int TYPE_RELOAD_CONFIG = 4;

    public GCMIntentService() {
        // Passes the project number to the base service as the GCM sender ID.
        super(Constants.PROJECT_NUMBER);
    }

    /*
    * Hàm xử lí nội dung gcm nhận được
    */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.e(TAG, "Received message");
        CharSequence title = intent.getStringExtra("title");
        CharSequence message = intent.getStringExtra("message");
        CharSequence type = intent.getStringExtra("type");
        String urlDetail = "";
        String content = intent.getStringExtra("content");
        Log.e	("GCM","Received : Title: "+title+", Type: "+type+", Message: "+message);

        // The optional content extra is JSON; if "url" is missing, getString throws, the error is
        // printed and urlDetail stays empty.
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                urlDetail = jsonObject.getString("url");
                String client = jsonObject.getString("client");
                Log.e(TAG, "Url: " + urlDetail + ", client: " + client);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Phan loai noi dung tin nhan
        if (type != null) {
            // A non-numeric type throws NumberFormatException, which is not caught.
            int typeValue = Integer.parseInt(type.toString());
            switch (typeValue) {
                case TYPE_REQUEST_INFO_MESSAGE:
                    // The listener reads title and context from this call, and a null detail sends
                    // nothing; types 1 to 3 all call title.toString(), so they need a title extra.
                    ElcController.getInstance().getPushDetail(context, urlDetail, new GetPushDetailListener() {
                        @Override
                        public void onResult(PushDetail pushDetail) {
                            if (pushDetail != null) {
                                // Shadows the outer urlDetail: the broadcast carries the URL from
                                // the fetched detail, not the one from the message content.
                                String urlDetail = pushDetail.getUrl();
                                Log.d(TAG, "Url detail: " + urlDetail);

                                Intent intent = new Intent("key_request_info_receiver");
                                Bundle response = new Bundle();
                                response.putString("intent_key_1", title.toString()); // title
                                response.putString("intent_key_2", urlDetail); // url
                                intent.putExtras(response);
                                context.sendBroadcast(intent);
                            }
                        }
                    });
                    break;
                case TYPE_TITLE_ONLY:
                    // Same action and title key as type 1, but without intent_key_2.
                    Intent titleIntent = new Intent("key_request_info_receiver");
                    Bundle response = new Bundle();
                    response.putString("intent_key_1", title.toString()); // title
                    titleIntent.putExtras(response);
                    context.sendBroadcast(titleIntent);
                    break;
                case TYPE_RELOAD_PROMOTION:
                    Intent reloadProInt = new Intent("key_reload_promotion_receiver");
                    Bundle reloadProBundle = new Bundle();
                    reloadProBundle.putString("intent_key_1", title.toString()); // title
                    reloadProInt.putExtras(reloadProBundle);
                    context.sendBroadcast(reloadProInt);
                    break;
                case TYPE_RELOAD_CONFIG:
                    // The empty listener ignores the returned config.
                    ElcController.getInstance().getConfig(context, new ConfigListener() {
                        @Override
                        public void onResult(ResponseReqGetConfig responseGetConfig) {

                        }
                    });
                    break;
            }
        } else { // Voi push type rong, se kiem tra thong tin MCA_Info
            // An untyped message acts only when titled MCA_Info in any case, the device is marked
            // registered and a network is available.
            if (title != null && title.toString().equalsIgnoreCase("MCA_Info")) {
                if (PreferenceUtil.getBoolean(context, "prefs_is_registered")) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        SSSController.getInstance().getMissCall();
                    }
                }

            }
        }
    }

    @Override
    protected void onError(final Context context, String errorId) {
        Log.e(TAG, "Received error: " + errorId);
        // The push service calls back on its worker thread, whose looper ends with the service:
        // the toast is shown from the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Received error", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onRegistered(final Context context, String regId) {
        // Only logs the registration ID; nothing here stores it.
        Log.e(TAG, "GCM regID: " + regId);
    }

    @Override
    protected void onUnregistered(final Context context, String registrationId) {
        Log.e(TAG, "Your device unregistred with GCM");
        // Posted to the main looper for the same reason as the error toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Unregisted success", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
