/*
 * Registers for notify-me by POSTing a JSON body that holds the current session id to the
 * service's /notify endpoint, then hands the parsed ResponseRegisterNotifyMe to a TaskListener.
 * execute refreshes the session, builds the request and queues it. retryRequest forces a new
 * login, writes the new session id into that same stored request and queues it again. The request
 * and the listener live in static fields, so retryRequest works only after execute has stored
 * them, and a later execute replaces both for any call still pending.
 */
package com.ralrerio.mca.task.newApi.notifyMe.registerNotifyMe;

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

public class RegisterNotifyMeCMD {
    private static String TAG = RegisterNotifyMeCMD.class.getSimpleName();
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static String tag_json_obj = "json_obj_req_register_notify_me";
    private static TaskListener mListener;

    /**
     * Nothing is built until refreshSessionId calls onRefreshed, and the session id it passes is
     * the one placed in the body.
     */
    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                try {
                    String urlService = ConfigManager.getInstance().getUrlService(context);
                    final String url = urlService + "/notify";
                    RequestRegisterNotifyMe requestRegister = new RequestRegisterNotifyMe();
                    requestRegister.setSessionId(sessionId);
                    Gson gson = new Gson();
                    // Serialized here to be checked and logged. getBody serializes the request
                    // again, so a retry sends the session id that retryRequest set.
                    final String json = gson.toJson(requestRegister);
                    // validates the serialized body
                    new JSONObject(json);
                    Log.d(TAG, "POST url: " + url + ", Json: " + json);
                    // Stored in the static field so retryRequest can resend this same object; the
                    // overrides below tie the body to requestRegister, so changing the session id
                    // changes what getBody sends.
                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, response);
                                    Gson gson = new Gson();
                                    ResponseRegisterNotifyMe resp = gson.fromJson(response, ResponseRegisterNotifyMe.class);
                                    // mListener is read when the answer arrives, so the listener
                                    // from the most recent execute gets the result, even for an
                                    // earlier call.
                                    mListener.onResult(resp);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // A network or HTTP failure becomes a response that carries only
                            // RESPONSE_ERROR; its other fields are left as constructed.
                            ResponseRegisterNotifyMe resp = new ResponseRegisterNotifyMe();
                            resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                            mListener.onResult(resp);
                        }
                    }){
                        @Override
                        public void setSessionId(String sessionId) {
                            // a retry's new session goes into the body too
                            super.setSessionId(sessionId);
                            requestRegister.setSessionId(sessionId);
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // String.getBytes() with no argument encodes with the platform default
                            // charset.
                            return gson.toJson(requestRegister).getBytes();
                        }
                    };
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void retryRequest(Context context){
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty id from forceLogin is treated as a failed login and reported as
                // RESPONSE_ERROR instead of resending.
                if(sessionId.length() == 0){
                    ResponseRegisterNotifyMe resp = new ResponseRegisterNotifyMe();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                }else{
                    // This goes through the override above, so both the request's own session and
                    // the JSON body carry the new id.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
