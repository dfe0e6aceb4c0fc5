/*
 * Removes a phone forward by sending DELETE to /forward/<session id>/<phone number> and passing
 * the parsed result to a TaskListener. execute waits for a refreshed session, then builds the
 * request with initRequestObj and queues it under a fixed tag. retryRequest forces a new login and
 * builds a fresh request, so the caller must supply the phone number again. The listener is static
 * and set only by execute, so retries report to the listener of the last execute.
 */
package com.ralrerio.mca.task.newApi.forward.deletePhoneForward;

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

import org.json.JSONException;

public class DeletePhoneForwardCMD {
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static TaskListener mListener;
    private static String TAG = DeletePhoneForwardCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_delete_phone_forward";

    public static void execute(final Context context, final String phoneNumber , TaskListener listener) throws JSONException {
        mListener=listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(final String sessionId) {
              // Built after the refresh because both the session id and the number are in the URL.
              jsonObjReq=  initRequestObj(context, sessionId,phoneNumber);
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });


    }
    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(Context context, String sessionId , String phoneNumber) {
        String url = ConfigManager.getInstance().getUrlService(context) + "/forward/" ;
        // logged before the session id is appended so it never reaches the log
        Log.d(TAG, "DELETE url: " + url);
        url += sessionId;
        // Example: session "s1" and number "0123" give <service url>/forward/s1/0123, and the
        // number is appended as passed, with no encoding.
        url += "/"+ phoneNumber;

        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.DELETE,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // Missing JSON fields keep their defaults in the parsed response.
                ResponseDeletePhoneForward resp= new Gson().fromJson(response, ResponseDeletePhoneForward.class);
                mListener.onResult(resp);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Failures still reach the listener, as an empty response marked RESPONSE_ERROR.
                ResponseDeletePhoneForward resp= new ResponseDeletePhoneForward();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });

        return  jsonObjReq;
    }
    /**
     * phoneNumber is a parameter because the class keeps no copy of it between calls.
     */
    public static void retryRequest(final Context context, final String phoneNumber) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty id means the forced login failed, so the error is reported and no
                // request is sent.
                if (sessionId.length() == 0) {
                    ResponseDeletePhoneForward resp = new ResponseDeletePhoneForward();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else {
                   jsonObjReq= initRequestObj(context,sessionId,phoneNumber);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
