/*
 * Activates a phone forward by POSTing a JSON body with the session id, pin code and forward
 * number to /forward/contact, then reports the parsed result to a TaskListener. execute refreshes
 * the session, fills a RequestActiveForward, and queues a Volley request whose getBody serialises
 * that object at send time. retryRequest logs in again and resends the same request object,
 * updating the session through the overridden setSessionId. It therefore depends on execute having
 * built jsonObjReq and set the listener. Both are static fields, so a later execute replaces them
 * for every pending callback.
 */
package com.ralrerio.mca.task.newApi.forward.activePhoneForward;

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

public class ActivePhoneForwardCMD {
    /**
     * Holds the request from the latest execute, which retryRequest resends instead of building a
     * new one.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static TaskListener mListener;
    private static String TAG = ActivePhoneForwardCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_active_forward";

    public static void execute( final Context context,final String forwardNumber, final String pinCode,TaskListener listener) throws JSONException {
        mListener=listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {

                try {

                    // The session id is not in this URL, because it travels in the body.
                    String url = ConfigManager.getInstance().getUrlService(context) + "/forward/contact";
                    RequestActiveForward request = new RequestActiveForward();
                    request.setSessionId(sessionId);
                    request.setPinCode(pinCode);
                    request.setForwardNumber(forwardNumber);
                    // This string is only used for the check below, since getBody serialises again
                    // when the request is sent.
                    String json= new Gson().toJson(request, RequestActiveForward.class);
                    // validates the body as JSON before sending
                    new JSONObject(json);
                    Log.d(TAG, "POST url: " + url);

                    // The overrides in this anonymous subclass share the local request object,
                    // which lets a retry change the body.
                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST,
                            url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            ResponseActiveForward resp = new Gson().fromJson(response, ResponseActiveForward.class);
                            // Parsed with Gson, and fields absent from the JSON keep their
                            // defaults.
                            mListener.onResult(resp);

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            ResponseActiveForward resp= new ResponseActiveForward();
                            // Any Volley error, such as a timeout or an error status, is turned
                            // into an empty response marked RESPONSE_ERROR.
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
                            // Serialised on each call, so a session id set by a retry is in the
                            // next send; getBytes uses the default charset, which is UTF-8 on
                            // Android.
                            return new Gson().toJson(request, RequestActiveForward.class).getBytes();
                        }
                    };
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);


                } catch (JSONException e) {
                    // If the check fails, nothing is queued and the listener is not called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs no forward number or pin code, since the request built by execute still holds them.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty id means the forced login failed, so the error is reported and nothing
                // is resent.
                if (sessionId.length() == 0) {
                    ResponseActiveForward resp = new ResponseActiveForward();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                } else {
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
