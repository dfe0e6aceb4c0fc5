/*
 * Unregisters email by sending a DELETE to the service's /email/ path with the session id as its
 * last segment, and hands the outcome to a TaskListener. execute stores the listener and waits for
 * ElcController to refresh the session, then builds the request with initRequestObj and queues it
 * under a fixed tag. retryRequest forces a new login and rebuilds the request the same way. The
 * listener is a static field shared by all calls, so results go to whichever listener execute
 * stored last, and retryRequest relies on an earlier execute having set it.
 */
package com.ralrerio.mca.task.newApi.email.unRegisterEmail;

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

public class UnRegisterEmailCMD {
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    /**
     * Read by every callback in this class but written only by execute.
     */
    private static TaskListener mListener;
    private static String TAG = UnRegisterEmailCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_un_register_email";

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(final String sessionId) {
                // The request is built inside the callback because the session id becomes part of
                // the URL.
                jsonObjReq = initRequestObj(context, sessionId);
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });


    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(Context context, String sessionId) {
        String url = ConfigManager.getInstance().getUrlService(context) + "/email/";
        // logged before the session id is appended so it never reaches the log
        Log.d(TAG, "DELETE url: " + url);
        // Example: session "abc" gives <service url>/email/abc.
        url += sessionId;
        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.DELETE,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // Gson fills ResponseUnRegisterEmail from the JSON text, and fields missing from
                // the body keep their defaults.
                ResponseUnRegisterEmail resp = new Gson().fromJson(response, ResponseUnRegisterEmail.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The listener is still called on failure, with an otherwise empty response marked
                // RESPONSE_ERROR.
                ResponseUnRegisterEmail resp = new ResponseUnRegisterEmail();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });

        return jsonObjReq;
    }

    /**
     * Rebuilds the whole request rather than reusing jsonObjReq, because the old session id is
     * fixed in its URL.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(final String sessionId) {
                // An empty id from forceLogin counts as a failed login, so the error goes to the
                // listener and nothing is sent.
                if (sessionId.length() == 0) {
                    ResponseUnRegisterEmail resp = new ResponseUnRegisterEmail();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else {
                    jsonObjReq = initRequestObj(context, sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });

    }
}
