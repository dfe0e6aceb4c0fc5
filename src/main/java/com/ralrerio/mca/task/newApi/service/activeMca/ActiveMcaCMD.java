/*
 * Activates a package for the current session by sending a POST with a JSON body, built from a
 * RequestActiveMCA, to the configured service base URL plus "/service". execute first asks
 * ElcController for a fresh session id, then builds the request inside that callback and queues it
 * under a fixed tag. The reply, or any Volley error, is turned into a ResponseActiveMCA and handed
 * to the listener. The listener and the last request live in static fields shared by all calls, so
 * a later execute replaces both. retryRequest re-sends that stored request with a new session id,
 * so execute must have built one first.
 */
package com.ralrerio.mca.task.newApi.service.activeMca;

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

public class ActiveMcaCMD {

    private static String TAG = ActiveMcaCMD.class.getSimpleName();
    /**
     * Tag passed with each request this class queues, both from execute and from retryRequest.
     */
    private static String tag_json_obj = "json_obj_req_active_mca";
    /**
     * Last request built by execute; retryRequest queues this same object again instead of
     * building a new one.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    /**
     * Listener from the latest execute call; every callback, including a retry's, reports to it,
     * so overlapping calls share one listener.
     */
    private static TaskListener mListener;

    public static void execute(final Context context, final String pack, TaskListener listener) throws JSONException {

        mListener = listener;

        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                try {
                    // Endpoint is the configured service base URL with "/service" appended, so a
                    // base of X gives X/service.
                    String url = ConfigManager.getInstance().getUrlService(context)+"/service";

                    // Declared final so the getBody and setSessionId overrides below can read and
                    // update this same object.
                    final RequestActiveMCA request = new RequestActiveMCA();
                    request.setSessionId(sessionId);
                    request.setPackageId(pack);

                    // This string is used only for the validity check and the log; the body
                    // actually sent is serialized again in getBody.
                    final String json = new Gson().toJson(request);
                    // Validates the serialized body; throws JSONException if malformed
                    new JSONObject(json);
                    Log.d(TAG, "POST url: " + url + ", Json: " + json);

                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                            Request.Method.POST, url,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, response);
                                    // A body that is not a JSON object went to the error
                                    // listener instead.
                                    ResponseActiveMCA resp = new Gson().fromJson(response, ResponseActiveMCA.class);
                                    // The result goes to whichever listener the static field holds
                                    // when the reply arrives, which a later execute may have
                                    // replaced.
                                    mListener.onResult(resp);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Any network, HTTP or parse error becomes a fresh response whose only
                            // set field is the error code, so callers check getResponseCode rather
                            // than catch an exception.
                            ResponseActiveMCA resp = new ResponseActiveMCA();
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
                            // Sends the Gson string of the request as it stands, encoded in the
                            // platform default charset (UTF-8 on Android).
                            return new Gson().toJson(request).getBytes();
                        }
                    };
                    // Reached only if the body check passes; a JSONException skips queueing, and
                    // the listener is then never called.
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Gets a new session through forceLogin and re-sends the request stored by execute; execute
     * must have run, since both jsonObjReq and mListener come from it.
     */
    public static void retryRequest(final Context context) {

        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {

                // An empty session id from the forced login is reported to the listener as an
                // error response, and nothing is sent.
                if(sessionId.length()==0){
                    ResponseActiveMCA resp = new ResponseActiveMCA();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                }else {
                    // Goes through the override in execute, so the new id reaches both the request
                    // and its JSON body before it is queued again.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }

            }
        });
    }

}
