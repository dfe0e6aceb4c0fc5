/*
 * Fetches account info for the stored account. execute builds a GET URL carrying the devId and
 * accountId query parameters, refreshes the session id and only then queues the request, and both
 * callbacks hand a ResponseReqGetAccountInfo to the listener. The listener and the built request
 * live in static fields shared with retryRequest. retryRequest forces a login and re-sends that
 * same request object, so it works only after execute and always targets the most recent call.
 */
package com.lordetor.sdk.task.getAccountInfo;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.ResponseResult;
import com.lordetor.sdk.util.PreferenceElc;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;

public class GetAccountInfoCMD {
    private static String TAG = GetAccountInfoCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_get_account_info";
    /**
     * Set on every execute call and read by the callbacks only when they fire, so a reply is
     * delivered to whichever listener the latest execute stored.
     */
    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        String url = ElcController.getMhssUrl() + "User/get-AccountInfo";
        // The preference defaults to "", so a missing account id is sent as an empty accountId
        // parameter rather than rejected.
        String accountId = PreferenceElc.getString(context, "prefs_account_id", "");
        String devId = ElcController.getInstance().getDevId(context);

        url += "?devId=" + devId + "&accountId=" + accountId;
        Log.d(TAG, "url: " + url);
        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        Gson gson = new Gson();
                        ResponseReqGetAccountInfo resp = gson.fromJson(response, ResponseReqGetAccountInfo.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any network or HTTP error becomes a response with result code -1111, so the
                // listener is called on both paths and never sees the VolleyError.
                ResponseReqGetAccountInfo resp = new ResponseReqGetAccountInfo();
                ResponseResult result = new ResponseResult();
                result.setCode(-1111);
                resp.setResult(result);
                mListener.onResult(resp);
            }
        });
        // Refresh the session id, then add the request to the Mhss queue
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // The session id and API key are attached inside this callback, so the request is
                // queued only after the refresh has delivered an id.
                jsonObjReq.setSessionId(sessionId);
                jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    public static void retryRequest(final Context context) {
        // Force login to get a new session id
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id from the forced login ends the retry with code -1111 instead
                // of re-sending the request.
                if (sessionId.length() == 0) {
                    ResponseReqGetAccountInfo resp = new ResponseReqGetAccountInfo();
                    ResponseResult result = new ResponseResult();
                    result.setCode(-1111);
                    resp.setResult(result);
                    mListener.onResult(resp);
                } else {
                    // Reuses the request built by the last execute; only the session id is
                    // replaced, and the API key set earlier stays on it.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
