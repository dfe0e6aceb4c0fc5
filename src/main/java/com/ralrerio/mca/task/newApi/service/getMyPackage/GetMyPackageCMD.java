/*
 * Fetches the user's package with a GET to the service url, with the session id as the last path
 * segment, and passes a ResponseGetMyPackage to the caller's TaskListener. execute first refreshes
 * the session through ElcController and only builds and queues the request inside that callback.
 * retryRequest forces a new login and, when that yields a session, rebuilds the request the same
 * way. Both methods share the static listener and request fields, so retryRequest relies on an
 * earlier execute having set the listener, and each new execute replaces the listener for any
 * request still pending.
 */
package com.ralrerio.mca.task.newApi.service.getMyPackage;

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

public class GetMyPackageCMD {
    private static String TAG = GetMyPackageCMD.class.getSimpleName();

    /**
     * Tag handed to the request queue with every request this class adds, from execute and
     * retryRequest alike.
     */
    private static String tag_json_obj = "json_obj_req_get_my_package";

    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    /**
     * Set only by execute and read by both callbacks and by retryRequest's failure path, so
     * results always go to the listener of the latest execute call.
     */
    private static TaskListener mListener;

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;

        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                //Init request object
                jsonObjReq = initRequestObj(context, sessionId);

                // Adding request to request queue
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(final Context context, String
            sessionId) {
        String url = ConfigManager.getInstance().getUrlService(context) + "/service/";
        // Log the url without the session id
        Log.d(TAG, "GET url: " + url);
        // The session id is appended only after logging, so it never reaches the log; with base X
        // and session "abc" the final url is "X/service/abc".
        url += sessionId;

        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // The body is parsed as it comes, so any response code the server puts in it
                // reaches the listener unchanged; an empty string makes Gson return null, which is
                // passed on as is.
                ResponseGetMyPackage resp = new Gson().fromJson(response, ResponseGetMyPackage.class);
                mListener.onResult(resp);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures never reach the caller as exceptions; they arrive as a
                // response with only RESPONSE_ERROR set.
                ResponseGetMyPackage resp = new ResponseGetMyPackage();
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
                // An empty id means the forced login gave no session, so the caller gets the error
                // response instead of a request sent with no id.
                if (sessionId.length() == 0) {
                    ResponseGetMyPackage resp = new ResponseGetMyPackage();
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
