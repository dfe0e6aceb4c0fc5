/*
 * Removes phone numbers by sending a DELETE whose URL carries both the session id and the numbers,
 * and passes the parsed reply or an error reply to a listener. execute refreshes the session and,
 * in its callback, builds the request with initRequestObj and queues it. retryRequest forces a
 * login and builds the request again in the same way, because the id is part of the URL. The
 * listener is held in a static field that only execute sets, so retryRequest needs an earlier
 * execute. Both paths reply RESPONSE_ERROR without sending anything when the number list is empty.
 */
package com.ralrerio.mca.task.newApi.notifyMe.deleteNumberNotifyMe;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;
import com.ralrerio.mca.common.ResponseCodeMca;

import java.util.ArrayList;

import org.json.JSONException;

public class DeleteNumberNotifyMeCMD {
    private static String TAG = DeleteNumberNotifyMeCMD.class.getSimpleName();
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    /**
     * Stored by execute and read by both response handlers and by the error branch of
     * retryRequest.
     */
    private static TaskListener mListener;
    private static String tag_json_obj = "json_obj_req_delete_number_notify_me";

    public static void execute(final Context context, final ArrayList<String> listContact, TaskListener listener) throws JSONException {
        mListener = listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                if (listContact.isEmpty()) { // without numbers the URL would be the unregister one
                    ResponseDeleteNumberNotifyMe resp = new ResponseDeleteNumberNotifyMe();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                    return;
                }
                jsonObjReq = initRequestObj(context, sessionId, listContact);
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(Context context, String sessionId, ArrayList<String> listContact) {
        SdkHttpRequestWithJsonObjectResponse jsonObjReq;
        String url = ConfigManager.getInstance().getUrlService(context) + "/notify/";
        int sessionIdStart = url.length();
        url += sessionId;
        // Marks the end of the id, so that the logged URL still shows the numbers after the mask.
        int sessionIdEnd = url.length();
        url += "/";
        for (String number : listContact) {
            url += number + ",";
        }
        // Drops the comma after the last number. With an empty list it would drop the "/" instead,
        // which is why both callers reject an empty list before getting here.
        url = url.substring(0, url.length() - 1);

        // The session id is masked so it is not written to the log
        Log.d(TAG, "DELETE url: " + url.substring(0, sessionIdStart) + "***" + url.substring(sessionIdEnd));
        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                Request.Method.DELETE, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                Gson gson = new Gson();
                // A successful body is parsed by Gson and passed to the listener as it is.
                ResponseDeleteNumberNotifyMe resp = gson.fromJson(
                        response, ResponseDeleteNumberNotifyMe.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley error is turned into a reply that carries only RESPONSE_ERROR.
                ResponseDeleteNumberNotifyMe resp = new ResponseDeleteNumberNotifyMe();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });
        return jsonObjReq;
    }

    public static void retryRequest(final Context context, final ArrayList<String> listContact) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty id means the forced login failed, and an empty list cannot form a valid
                // URL; either case reports RESPONSE_ERROR without sending anything.
                if (sessionId.length() == 0 || listContact.isEmpty()) {
                    ResponseDeleteNumberNotifyMe resp = new ResponseDeleteNumberNotifyMe();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else {
                    // The request is built again with the new id, because the old URL still holds
                    // the previous one.
                    jsonObjReq = initRequestObj(context, sessionId, listContact);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
