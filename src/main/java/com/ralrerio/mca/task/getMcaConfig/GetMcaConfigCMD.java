/*
 * Fetches the MCA configuration from the service. execute first refreshes a session id, then
 * builds a POST to the service base URL with /getMCAConfig appended, whose JSON body holds that
 * id, and queues it on the SDK's HTTPS queue. A successful reply is parsed by Gson into
 * ResponseGetMcaConfig, and an HTTP failure becomes a response carrying
 * ResponseCodeMca.RESPONSE_ERROR; both go to the stored listener. The listener and the built
 * request sit in static fields. Each execute replaces both, retryRequest resends whatever was
 * built last, and any reply, even one from an earlier call, reaches the latest listener.
 */
package com.ralrerio.mca.task.getMcaConfig;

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

public class GetMcaConfigCMD {
    private static String TAG = GetMcaConfigCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_get_mca_config";

    /**
     * Read when a reply arrives, not when the request is built, so it holds the listener passed to
     * the most recent execute.
     */
    private static TaskListener mListener;
    /**
     * Kept so that retryRequest can requeue the same request object with a new session id.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    public static void execute(final Context context, final TaskListener listener) throws JSONException {
        mListener = listener;
        // The request is built inside this callback because the body needs the refreshed session
        // id.
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                try {
                    String urlService = ConfigManager.getInstance().getUrlService(context);
                    String url = urlService + "/getMCAConfig";
                    RequestGetMcaConfig request = new RequestGetMcaConfig();
                    request.setSessionId(sessionId);
                    Gson gson = new Gson();
                    String json = gson.toJson(request);
                    // Parsed only to check that the request body is valid JSON
                    new JSONObject(json);
                    Log.d(TAG, "POST url: " + url);
                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                            Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, response);
                                    Gson gson = new Gson();
                                    // Keys missing from the reply leave fields at their defaults,
                                    // so an absent responseCode reads as 0 and an absent config
                                    // block as null.
                                    ResponseGetMcaConfig responseGetMcaConfig = gson.fromJson(response, ResponseGetMcaConfig.class);
                                    mListener.onResult(responseGetMcaConfig);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error reaches the listener as code -2.
                            error.printStackTrace();
                            ResponseGetMcaConfig erResponse = new ResponseGetMcaConfig();
                            erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                            mListener.onResult(erResponse);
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
                            // The body is serialised again on every call, so a session id set
                            // after construction is still sent.
                            return gson.toJson(request).getBytes();
                        }
                    };
                    // execute and retryRequest both queue under this same tag.
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                } catch (JSONException e) {
                    // If the JSON check throws, nothing is queued and the listener is never
                    // called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gets a new session through forceLogin and re-queues the last built request with it. An empty
     * session id skips the resend and reaches the listener as -2. execute() must have run first so
     * that jsonObjReq is set.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                if (sessionId.length() != 0) {
                    // This goes through the override in execute, which updates both the base
                    // request's session and the body.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);

                } else {
                    ResponseGetMcaConfig erResponse = new ResponseGetMcaConfig();
                    erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(erResponse);
                }
            }
        });
    }
}
