/*
 * Logs the stored account out on this device. execute serialises devId and accountId into a JSON
 * body, refreshes the session id, and then queues a POST on the Mhss queue; both callbacks pass a
 * ResponseReqLogout to the listener. The listener and request sit in static fields shared with
 * retryRequest. retryRequest forces a login and, on a non-empty session id, re-sends the same
 * request, so it needs a prior execute.
 */
package com.lordetor.sdk.task.logout;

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
import com.lordetor.sdk.util.PreferenceElc;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutCMD {
    private static String TAG = LogoutCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_logout";
    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        String url = ElcController.getMhssUrl() + "User/logout";
        String accountId = PreferenceElc.getString(context, "prefs_account_id", "");
        String devId = ElcController.getInstance().getDevId(context);

        RequestLogout request = new RequestLogout();
        request.setDevId(devId);
        request.setAccountId(accountId);

        Gson gson = new Gson();
        final String json = gson.toJson(request);
        // Parsing the Gson output back into a JSONObject checks that it is valid JSON, since a
        // failure throws the JSONException that execute declares; the parsed object itself is
        // discarded.
        new JSONObject(json);

        // The body holds only the device and account ids, so it is logged together with the URL.
        Log.d(TAG, "url: " + url + "\nJson: " + json);

        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                Gson gson = new Gson();
                // A reply whose JSON lacks a "result" key yields a response whose result is null.
                ResponseReqLogout resp = gson.fromJson(response, ResponseReqLogout.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseReqLogout resp = new ResponseReqLogout();
                ResponseResult result = new ResponseResult();
                // Errors become result code -1111, so the listener is called on both the success
                // and error paths.
                result.setCode(-1111);
                resp.setResult(result);
                mListener.onResult(resp);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the prepared JSON as the POST body, encoded with the platform default
                // charset.
                return json.getBytes();
            }
        };
        // Refresh the session id, then add the request to the Mhss queue
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                jsonObjReq.setSessionId(sessionId);
                jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
                // Adding request to request queue
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    public static void retryRequest(final Context context) {
        // Force login to get a new session id
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id from the forced login reports -1111 and does not re-send.
                if (sessionId.length() == 0) {
                    ResponseReqLogout resp = new ResponseReqLogout();
                    ResponseResult result = new ResponseResult();
                    result.setCode(-1111);
                    resp.setResult(result);
                    mListener.onResult(resp);
                } else {
                    // Only the session id changes; the API key that execute set stays on the
                    // reused request.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
