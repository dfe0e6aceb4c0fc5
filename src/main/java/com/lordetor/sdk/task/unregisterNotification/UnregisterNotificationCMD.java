/*
 * Unregisters this device from notifications by sending a DELETE to the Mhss base URL, with a JSON
 * body holding the device id, notification type 2 and an empty service id. execute builds the
 * request, then queues it on the Mhss HTTPS queue only after refreshSessionId supplies a session,
 * setting the session id and API key headers first. Both success and failure reach the listener as
 * a ResponseReqUnregisterNotification. retryRequest reuses the static request and listener after a
 * forced login, so execute must run first; each execute overwrites them.
 */
package com.lordetor.sdk.task.unregisterNotification;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.ResponseResult;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UnregisterNotificationCMD {

    private static String TAG = UnregisterNotificationCMD.class.getSimpleName();

    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static String tag_json_obj = "json_obj_req_unregister_notification";

    public static void execute(final Context context, TaskListener listener) throws JSONException {

        mListener = listener;
        
        // No separator is added, so getMhssUrl must end with one for the path to form; a base
        // ending in "/api/" yields "/api/unregist-notification".
        String url = ElcController.getMhssUrl() + "unregist-notification";

        // Lấy devId
        String devId = ElcController.getInstance().getDevId(context);

        // Type 2 is the same notification type the register call sends.
        int notificationType = 2;
        String serviceId = "";

        RequestUnregisterNotification requestBean = new RequestUnregisterNotification();
        requestBean.setDevId(devId);
        requestBean.setNotificationType(notificationType);
        requestBean.setServiceId(serviceId);

        // Tạo chuỗi json truyền lên
        String jsonStr = new Gson().toJson(requestBean);
        // Checks that the generated string is valid JSON
        new JSONObject(jsonStr);

        Log.d(TAG, "url: " + url + "\nJson: " + jsonStr);

        // The DELETE carries its JSON body through the getBody override below rather than a query
        // string.
        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.DELETE, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // On success the listener gets whatever result the body holds; a body
                        // without a result field leaves getResult null.
                        ResponseReqUnregisterNotification resp = new Gson().fromJson(response, ResponseReqUnregisterNotification.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Every Volley failure collapses to code -1111, so the listener sees no
                        // HTTP status or error type.
                        ResponseReqUnregisterNotification resp = new ResponseReqUnregisterNotification();
                        ResponseResult responseResult = new ResponseResult();
                        responseResult.setCode(-1111);
                        resp.setResult(responseResult);
                        mListener.onResult(resp);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonStr.getBytes();
            }

        };

        // Refresh lại SessionId
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // Cập nhật lại sessionId vào header và gọi hàm request
                jsonObjReq.setSessionId(sessionId);
                jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
                // The API key is set only in this callback, so nothing is sent until the session
                // refresh answers.
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // Cập nhật lại sessionId vào header và gọi hàm request
                // Nếu không login được thì trả về lỗi
                if (sessionId.length() == 0) {
                    ResponseReqUnregisterNotification resp = new ResponseReqUnregisterNotification();
                    // The failure is reported with the same code -1111 as a network error, so the
                    // two cannot be told apart by code.
                    resp.setResult(new ResponseResult());
                    resp.getResult().setCode(-1111);
                    mListener.onResult(resp);
                } else {
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
