/*
 * Posts a list of phone numbers to the service's /notify/contact path, sending the session id and
 * the numbers in a JSON body that Gson builds from RequestAddNumberNotifyMe, and passes the parsed
 * reply or an error reply to a listener. execute refreshes the session, then builds and queues the
 * request in that callback. retryRequest does not build a new request: it forces a login and
 * pushes the new id into the request kept in the static jsonObjReq. The overridden setSessionId of
 * that request also updates the body, so retryRequest needs an earlier execute whose callback has
 * already created the request.
 */
package com.ralrerio.mca.task.newApi.notifyMe.addNumberNotifyMe;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNumberNotifyMeCMD {
    private static String TAG = AddNumberNotifyMeCMD.class.getSimpleName();
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    /**
     * Stored by execute and read by both response handlers and by retryRequest's empty-session
     * branch.
     */
    private static TaskListener mListener;
    private static String tag_json_obj = "json_obj_req_add_number_notify_me";

    public static void execute(final Context context, final ArrayList<String> listContact, TaskListener listener) throws JSONException {
        mListener = listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(final String sessionId) {
                try {
                    String url = ConfigManager.getInstance().getUrlService(context) + "/notify/contact";
                    RequestAddNumberNotifyMe request = new RequestAddNumberNotifyMe();
                    request.setSessionId(sessionId);
                    request.setListMsisdn(listContact);

                    Gson gson = new Gson();
                    // This string is used only for the JSON check below; the body that is sent is
                    // serialized again in getBody.
                    final String json = gson.toJson(request);
                    // Validates the request body as JSON
                    new JSONObject(json);
                    // The body carries the session id, so only the url is logged
                    Log.d(TAG, "POST url: " + url);
                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                            Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            Gson gson = new Gson();
                            // A successful body is parsed by Gson into ResponseAddNumberNotifyMe
                            // and passed to the listener as it is.
                            ResponseAddNumberNotifyMe resp = gson.fromJson(
                                    response, ResponseAddNumberNotifyMe.class);
                            mListener.onResult(resp);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Any Volley error is turned into a reply that carries only
                            // RESPONSE_ERROR.
                            ResponseAddNumberNotifyMe resp = new ResponseAddNumberNotifyMe();
                            resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                            mListener.onResult(resp);
                        }
                    }) {

                        @Override
                        public void setSessionId(String sessionId) {
                            // a retry's new session goes into the body too
                            super.setSessionId(sessionId);
                            request.setSessionId(sessionId);
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // Serializes the request on each call instead of reusing the earlier
                            // string, so an id set later through setSessionId is in the body that
                            // is sent; getBytes uses the platform default charset.
                            return gson.toJson(request).getBytes();
                        }
                    };
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty id from forceLogin is reported as RESPONSE_ERROR, and nothing is sent.
                if (sessionId.length() == 0) {
                    ResponseAddNumberNotifyMe resp = new ResponseAddNumberNotifyMe();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else {
                    // Reuses the request built by execute, so the same numbers are posted again
                    // under the new session id.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
