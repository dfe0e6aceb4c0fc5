/*
 * Deletes sleep time on the server by sending a DELETE to the service url's /sleeptime/ path
 * followed by the session id, and passes a ResponseDeleteSleepTime to the caller's TaskListener.
 * execute refreshes the session and builds the request in its callback. retryRequest forces a
 * login and builds a fresh request with the new id, because the id is part of the url. Both go
 * through initRequestObj, which logs the url before the id is appended. The listener is static and
 * replaced by each execute call.
 */
package com.ralrerio.mca.task.newApi.sleepTime.deleteSleepTime;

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

public class DeleteSleepTimeCMD {
    private static String TAG = DeleteSleepTimeCMD.class.getSimpleName();

    private static String tag_json_obj = "json_obj_req_delete_sleep_time";

    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    /**
     * Used by both response callbacks and by retryRequest's empty-session path.
     */
    private static TaskListener mListener;

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;

        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // Any exception while building or queueing is printed and swallowed, and in that
                // case the listener gets no result.
                try {
                    //Init request object
                    jsonObjReq = initRequestObj(context, sessionId);

                    // Adding request to request queue
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(final Context context, String
            sessionId) {
        String url = ConfigManager.getInstance().getUrlService(context) + "/sleeptime/";
        // Log the url without the session id
        Log.d(TAG, "DELETE url: " + url);
        // With base X and session "abc", the final url is "X/sleeptime/abc"; the id is added after
        // logging so it stays out of the log.
        url += sessionId;

        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.DELETE,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // The body is parsed as it comes, so any response code the server sets in it
                // reaches the listener unchanged.
                ResponseDeleteSleepTime resp = new Gson().fromJson(response, ResponseDeleteSleepTime.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Volley failures are turned into a response with only RESPONSE_ERROR set, so the
                // caller still gets a result.
                ResponseDeleteSleepTime resp = new ResponseDeleteSleepTime();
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
                // An empty id means the forced login gave no session; the error goes to the
                // listener instead of sending a request.
                if (sessionId.length() == 0) {
                    ResponseDeleteSleepTime resp = new ResponseDeleteSleepTime();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else {
                    //Init request object
                    jsonObjReq = initRequestObj(context, sessionId);

                    // Adding request to request queue
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
