/*
 * Registers this device for notifications by POSTing a JSON body with the device id and
 * notification info to the notification service; the info is built from the caller's service id
 * and registration id. execute builds the request first, then queues it only after
 * refreshSessionId reports a session, so the session id and API key headers are set before
 * sending. Both success and failure reach the listener as a ResponseReqRegisterNotification. The
 * static listener and request are shared with retryRequest, which resends the same request after a
 * forced login, so execute must run first; each execute replaces what the previous call stored.
 */
package com.lordetor.sdk.task.registerNotification;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.model.NotificationInfo;
import com.lordetor.sdk.task.ResponseResult;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNotificationCMD {

    private static String TAG = RegisterNotificationCMD.class.getSimpleName();

    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static String tag_json_obj = "json_obj_req_register_notification";

    public static void execute(final Context context, String serviceId, String registrationId, TaskListener listener) throws JSONException {

        mListener = listener;

        String url = ConfigManager.getInstance().getUrlNotification(context) + "/regist-notification";
        // Lấy devId
        String devId = ElcController.getInstance().getDevId(context);
        
        NotificationInfo info = new NotificationInfo();
        info.setNotificationType(2);
        info.setDeviceId(ElcController.getInstance().getDevId(context));
        info.setDeviceToken(registrationId);
        info.setServiceId(serviceId);

        // Gson writes this bean as one object, with the info under the key notifycationInfo and
        // the device id under devId.
        RequestRegisterNotification requestBean = new RequestRegisterNotification();
        requestBean.setDevId(devId);
        requestBean.setNotificationInfo(info);

        // Tạo chuỗi json truyền lên
        String jsonStr = new Gson().toJson(requestBean);
        // Checks that the generated string is valid JSON
        new JSONObject(jsonStr);

        // A JSONException from the check above leaves execute before anything is logged, built or
        // sent.
        Log.d(TAG, "url: " + url + "\nJson: " + jsonStr);

        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // If the body lacks a result field, getResult returns null here, whereas
                        // the error path always sets one.
                        ResponseReqRegisterNotification resp = new Gson().fromJson(response, ResponseReqRegisterNotification.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Any Volley failure is reduced to code -1111; the error itself is only
                        // printed.
                        ResponseReqRegisterNotification resp = new ResponseReqRegisterNotification();
                        ResponseResult responseResult = new ResponseResult();
                        responseResult.setCode(-1111);
                        resp.setResult(responseResult);
                        mListener.onResult(resp);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the serialized JSON as the POST body, encoded with the platform default
                // charset.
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
                // The API key is set only in this callback, and the callback reads jsonObjReq, so
                // the request must be built before refreshSessionId is called.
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
                    // A failed login is reported with the same code -1111 as a network error.
                    ResponseReqRegisterNotification resp = new ResponseReqRegisterNotification();
                    resp.setResult(new ResponseResult());
                    resp.getResult().setCode(-1111);
                    mListener.onResult(resp);
                } else {
                    // Only the session id is replaced; the API key set in execute stays on the
                    // reused request.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToRequestQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
