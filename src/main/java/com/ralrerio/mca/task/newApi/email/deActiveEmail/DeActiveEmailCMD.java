/*
 * Deactivates an email by sending a DELETE whose URL path carries both the session id and the
 * email, so no request body is built. execute refreshes the session and queues the request built
 * by initRequestObj; retryRequest forces a new login and, because the stored URL still holds the
 * old session id, builds a new request instead of patching the old one. Replies and failures reach
 * the static listener as ResponseDeActiveEmail, and a failure carries only
 * ResponseCodeMca.RESPONSE_ERROR.
 */
package com.ralrerio.mca.task.newApi.email.deActiveEmail;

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

public class DeActiveEmailCMD {
    private static String TAG = DeActiveEmailCMD.class.getSimpleName();
    /**
     * Shared by all calls and overwritten by each execute; the callbacks read it when they fire,
     * not when the request is built.
     */
    private static TaskListener mListener;

    private static String tag_json_obj = "json_obj_req_de_active_email";
    /**
     * Replaced on each execute and on each successful retry, so it always holds the most recent
     * request.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    public static void execute(final Context context, final String email,
                               TaskListener listener) throws JSONException {
        mListener = listener;

        ElcController.getInstance().refreshSessionId(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // Any exception while building or queueing is only printed, and the listener then
                // gets no result.
                try {
                    jsonObjReq = initRequestObj(context, sessionId, email);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the request without queueing it, so execute and retryRequest produce the same URL
     * shape. Values are appended as they are: base B, session S and email E give B/email/S/E.
     */
    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(Context context, String sessionId, String email) {
        String baseUrl = ConfigManager.getInstance()
                .getUrlService(context);
        String url = baseUrl
                + "/email/";
        url += sessionId;
        url += "/" + email;

        Log.d(TAG, "DELETE url: " + url);
        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                Request.Method.DELETE, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);

                        // Keys the reply lacks keep Java defaults, so a missing response code
                        // reads as 0.
                        ResponseDeActiveEmail genericResponse = new Gson()
                                .fromJson(response
                                                .toString(),
                                        ResponseDeActiveEmail.class);
                        mListener.onResult(genericResponse);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(
                    VolleyError error) {
                error.printStackTrace();


                ResponseDeActiveEmail erResponse = new ResponseDeActiveEmail();
                erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(erResponse);
            }
        });
        return jsonObjReq;
    }

    /**
     * The caller must pass the email again, since it exists only inside the old URL and
     * initRequestObj needs it to rebuild the path.
     */
    public static void retryRequest(final Context context, final String email) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id means no request is sent and the listener gets only the
                // error code.
                if (sessionId.length() == 0) {
                    ResponseDeActiveEmail erResponse = new ResponseDeActiveEmail();
                    erResponse.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(erResponse);
                } else {
                    // The rebuilt request replaces the stored one, so a further retry starts from
                    // this one.
                    jsonObjReq = initRequestObj(context, sessionId, email);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(
                            context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
