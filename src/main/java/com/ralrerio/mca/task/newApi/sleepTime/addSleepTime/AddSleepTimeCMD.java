/*
 * Adds a sleep-time window on the server. It POSTs a RequestAddSleepTime holding the session id
 * and the given start and end times to the service url's /sleeptime path, and passes a
 * ResponseAddSleepTime to the caller's TaskListener. execute refreshes the session first and
 * builds everything inside that callback. retryRequest forces a login and resends the same request
 * object with the new session id, keeping the original times, so it depends on an earlier execute
 * having built that object. Listener and request are static, so each execute call replaces those
 * of the previous one.
 */
package com.ralrerio.mca.task.newApi.sleepTime.addSleepTime;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AddSleepTimeCMD {
    private static String TAG = AddSleepTimeCMD.class.getSimpleName();

    private static String tag_json_obj = "json_obj_req_add_sleep_time";

    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    /**
     * Read by both response callbacks and by retryRequest; always the listener of the most recent
     * execute.
     */
    private static TaskListener mListener;

    /**
     * The times go to the server as given, with no parsing or range check here; they are final so
     * the session callback can capture them.
     */
    public static void execute(final Context context, final String startTime, final String endTime,
                               TaskListener listener) throws JSONException {
        mListener = listener;

        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                try {
                    String url = ConfigManager.getInstance().getUrlService(context) + "/sleeptime";
                    // Holds the whole body; the anonymous request below serializes it on demand,
                    // so changes made to it later show up in the next send.
                    final RequestAddSleepTime request = new RequestAddSleepTime();
                    request.setSessionId(sessionId);
                    request.setTimeBegin(startTime);
                    request.setTimeEnd(endTime);

                    // Serialized here to be checked; getBody serializes the request again each time
                    // it is sent, with the session id it holds then.
                    String json = new Gson().toJson(request);
                    // Validates the body; throws JSONException if malformed
                    new JSONObject(json);

                    Log.d(TAG, "POST url: " + url);

                    // A JSONException from the check above skips this and the queueing, and the
                    // listener is never told.
                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST,
                            url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            // The body is parsed as it comes; any response code in it reaches the
                            // listener unchanged.
                            ResponseAddSleepTime resp = new Gson().fromJson(response,
                                    ResponseAddSleepTime.class);
                            mListener.onResult(resp);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // A Volley error becomes a response carrying only RESPONSE_ERROR, so
                            // the caller always gets a result object.
                            ResponseAddSleepTime resp = new ResponseAddSleepTime();
                            resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                            mListener.onResult(resp);
                        }
                    }) {
                        @Override
                        public void setSessionId(String sessionId) {
                            // a retry's new session goes into the body too
                            super.setSessionId(sessionId);
                            // Keeps the body in step with the request on a retry; without it the
                            // resent body would carry the old session id alongside the original
                            // times.
                            request.setSessionId(sessionId);
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // Example: after a retry with session "s2", this returns the request
                            // JSON with session "s2" and the same begin and end times as the first
                            // send.
                            return new Gson().toJson(request).getBytes();
                        }
                    };

                    // Adding request to request queue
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
                // An empty id means the forced login gave no session, so the caller gets the error
                // response and nothing is resent.
                if (sessionId.length() == 0) {
                    ResponseAddSleepTime resp = new ResponseAddSleepTime();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else {
                    // Retry request with new sessionId
                    jsonObjReq.setSessionId(sessionId);

                    // Adding request to request queue
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
