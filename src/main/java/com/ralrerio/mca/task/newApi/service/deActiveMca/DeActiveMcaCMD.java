/*
 * Deactivates the service for the current session by sending a DELETE to the service base URL plus
 * "/service/" and the session id. execute refreshes the session id and, in that callback, builds
 * and queues the request through initRequestObj; retryRequest does the same after a forced login.
 * Both paths report to the listener kept in a static field by the latest execute. The listener
 * gets either a response parsed from the body or, on any Volley error, a fresh ResponseDeActiveMCA
 * that carries only the error code.
 */
package com.ralrerio.mca.task.newApi.service.deActiveMca;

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

public class DeActiveMcaCMD {

    private static String TAG = DeActiveMcaCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_de_active_mca";
    /**
     * Last request built; execute and each successful retry replace it, because the session id is
     * part of the URL.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static TaskListener mListener;

    public static void execute(final Context context, TaskListener listener) throws JSONException {

        mListener = listener;

        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                jsonObjReq = initRequestObj(context, sessionId);
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);

            }
        });
    }

    /**
     * Builds the request but does not queue it; the session id is appended to the path as it is,
     * so an id abc gives the base plus /service/abc.
     */
    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(final Context context, final String sessionId) {
        String url = ConfigManager.getInstance().getUrlService(context)+"/service/";
        url = url+sessionId;
        Log.d(TAG, "DELETE url: " + url);
        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // A body that is not a JSON object went to the error listener instead.
                        ResponseDeActiveMCA resp = new Gson().fromJson(response, ResponseDeActiveMCA.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseDeActiveMCA resp = new ResponseDeActiveMCA();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });
        return jsonObjReq;
    }

    /**
     * Builds a new request rather than patching the stored one, because the session id sits in the
     * URL; mListener must already have been set by execute.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {

                // No session came from the forced login, so an error is reported instead of
                // sending a DELETE with an empty id segment.
                if(sessionId.length()==0){
                    ResponseDeActiveMCA resp = new ResponseDeActiveMCA();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                }else {
                    jsonObjReq = initRequestObj(context, sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }

            }
        });
    }

}
