/*
 * Sends a DELETE to the service's /forward/ path with the session id as the last path segment, and
 * passes the parsed reply or an error reply to a listener. execute first asks ElcController to
 * refresh the session, and it builds and queues the request only inside that callback.
 * retryRequest instead forces a login and builds a new request with the id it gets back. Both
 * methods share the static fields, and the listener is stored only by execute, so execute must run
 * before retryRequest.
 */
package com.ralrerio.mca.task.newApi.forward.unRegisterForward;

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

public class UnRegisterForwardCMD {
    private static String TAG = UnRegisterForwardCMD.class.getSimpleName();
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    /**
     * Stored by execute and read by both response handlers and by retryRequest, so each result
     * goes to the listener of the latest execute call.
     */
    private static TaskListener mListener;
    /**
     * Passed to the queue together with each request this class sends.
     */
    private static String tag_json_obj = "json_obj_req_un_register_forward";

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                jsonObjReq = initRequestObj(context, sessionId);
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(Context context, String sessionId) {
        SdkHttpRequestWithJsonObjectResponse jsonObjReq;
        String url = ConfigManager.getInstance().getUrlService(context) + "/forward/";
        int sessionIdStart = url.length();
        url += sessionId;
        // The session id is masked so it is not written to the log
        Log.d(TAG, "DELETE url: " + url.substring(0, sessionIdStart) + "***");
        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                Request.Method.DELETE, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                Gson gson = new Gson();
                // A successful body is parsed by Gson and handed to the listener without further
                // checks.
                ResponseUnRegisterForward resp = gson.fromJson(
                        response, ResponseUnRegisterForward.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A Volley error, such as a network failure or an error status, becomes a reply
                // that carries only RESPONSE_ERROR, so the listener still gets a result object.
                ResponseUnRegisterForward resp = new ResponseUnRegisterForward();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });
        return jsonObjReq;
    }

    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty id counts as a failed login: the listener gets RESPONSE_ERROR and
                // nothing is queued. Otherwise the request is built again, because the id is part
                // of the URL.
                if (sessionId.length() == 0) {
                    ResponseUnRegisterForward resp = new ResponseUnRegisterForward();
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
