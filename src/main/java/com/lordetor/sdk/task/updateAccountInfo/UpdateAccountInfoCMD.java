/*
 * Sends the account info to the server as a JSON PUT request and hands the parsed reply to a
 * TaskListener. execute builds the body from the stored account id, the device id and the given
 * AccountInfo, and serializes it with Gson. It queues the request only after the controller
 * refreshes the session, then attaches the session id and API key. The request and the listener
 * are kept in static fields so that retryRequest can force a login and resend the same request.
 * execute must therefore run before retryRequest, and a later execute replaces what a retry sends.
 * Network errors and a failed re-login reach the listener as a reply with result code -1111.
 */
package com.lordetor.sdk.task.updateAccountInfo;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.model.AccountInfo;
import com.lordetor.sdk.task.ResponseResult;
import com.lordetor.sdk.util.PreferenceElc;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccountInfoCMD {
    private static String TAG = UpdateAccountInfoCMD.class.getSimpleName();
    static final String tag_json_obj = "json_obj_req_update_account_info";
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq = null;
    /**
     * Read by both callbacks and by retryRequest when they fire, not when they are created, so
     * each execute call redirects the replies of any earlier call to the newest listener.
     */
    private static TaskListener mListener;

    public static void execute(final Context context, AccountInfo attributes, TaskListener listener) throws JSONException {

        mListener = listener;
        /**
         * Lay request URL
         */
        String url = ElcController.getMhssUrl() + "User/update-account-info";
        /**
         * Cac param can thiet
         */
        String accountId = PreferenceElc.getString(context, "prefs_account_id", "");
        String devId = ElcController.getInstance().getDevId(context);

        RequestUpdateAccountInfo param = new RequestUpdateAccountInfo();
        param.setDevId(devId);
        param.setAccountId(accountId);
        param.setAccountInfo(attributes);

        Gson gson = new Gson();
        String jsonParams = gson.toJson(param);

        // Throws JSONException if the serialized payload is not a valid JSON object
        new JSONObject(jsonParams);

        Log.d(TAG, "url: " + url + "\nJson: " + jsonParams);

        // The response class passes onResponse only bodies that parse as a JSON object, so the
        // string given here is already known to be one.
        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.PUT, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        Gson gson = new Gson();
                        ResponseReqUpdateAccountInfo resp = gson.fromJson(response, ResponseReqUpdateAccountInfo.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Builds a reply of the same type as on success, with only the result code set, so
                // the listener handles both cases through one onResult call.
                ResponseReqUpdateAccountInfo resp = new ResponseReqUpdateAccountInfo();
                ResponseResult result = new ResponseResult();
                result.setCode(-1111);
                resp.setResult(result);
                mListener.onResult(resp);
            }
        }) {
            @Override
            public byte[] getBody() {
                // getBytes with no charset argument encodes the body in the platform default
                // charset.
                return jsonParams.getBytes();
            }
        };

        // Adding request to request queue
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // The session id and API key are set only after the refresh, because getHeaders
                // reads these fields when Volley sends the request and leaves out any header whose
                // value is still null.
                jsonObjReq.setSessionId(sessionId);
                jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    /**
     * Reuses the request built by the last execute, including its body and API key, so it works
     * only after execute has run at least once.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id counts as a failed login. The request is not resent, and the
                // listener receives the same -1111 reply as on a network error.
                if (sessionId.length() == 0) {
                    ResponseReqUpdateAccountInfo resp = new ResponseReqUpdateAccountInfo();
                    ResponseResult result = new ResponseResult();
                    result.setCode(-1111);
                    resp.setResult(result);
                    mListener.onResult(resp);
                } else {
                    // Only the session id is replaced. The API key and body set in execute carry
                    // over unchanged.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }

            }
        });
    }
}
