/*
 * Registers a forward by POSTing to /forward a JSON body that carries only the session id, then
 * reports the parsed result to a TaskListener. execute refreshes the session, fills a
 * RequestRegisterForward, and queues a Volley request whose getBody serialises that object when
 * sent. retryRequest forces a new login and resends the same request object, with setSessionId
 * overridden to update the body as well. It only works after execute has built jsonObjReq and
 * stored the listener. Both sit in static fields that each execute overwrites.
 */
package com.ralrerio.mca.task.newApi.forward.registerForward;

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

public class RegisterForwardCMD {
    /**
     * Kept so retryRequest can resend it, and null until the first execute's callback runs.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    /**
     * Shared by all callbacks here but written only by execute.
     */
    private static TaskListener mListener;
    private static String TAG = RegisterForwardCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_register_forward";

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                try {
                    // No session id goes in this URL, because it is sent in the body.
                    String url = ConfigManager.getInstance().getUrlService(context) + "/forward";
                    RequestRegisterForward request = new RequestRegisterForward();
                    request.setSessionId(sessionId);
                    // Serialised here just for the check below, since getBody builds the bytes
                    // again at send time.
                    String json = new Gson().toJson(request, RequestRegisterForward.class);
                    // validates the body as JSON before sending
                    new JSONObject(json);
                    Log.d(TAG, "POST url: " + url);

                    // The overrides below capture the local request object, which is how a retry
                    // changes the body.
                    jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST,
                            url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            // Fields absent from the JSON keep their defaults.
                            ResponseRegisterForward resp = new Gson().fromJson(response, ResponseRegisterForward.class);
                            mListener.onResult(resp);

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Any Volley error becomes an empty response marked RESPONSE_ERROR, so
                            // the listener still gets one result.
                            ResponseRegisterForward resp = new ResponseRegisterForward();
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
                            // Re-serialised on each call, so the next send carries the latest
                            // session id; getBytes uses the default charset, which is UTF-8 on
                            // Android.
                            return new Gson().toJson(request, RequestRegisterForward.class).getBytes();
                        }
                    };
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);


                } catch (JSONException e) {
                    // A failed check leaves nothing queued and the listener uncalled.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes no arguments beyond the context, because the stored request already holds the body.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty id means the forced login failed, so the error is reported instead of
                // resending.
                if (sessionId.length() == 0) {
                    ResponseRegisterForward resp = new ResponseRegisterForward();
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
