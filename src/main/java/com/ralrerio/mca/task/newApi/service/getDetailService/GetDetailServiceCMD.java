/*
 * Fetches service details for the current session with a GET to the service base URL plus
 * "/service/details/" and the session id. execute refreshes the session id, then builds and queues
 * the request in that callback; retryRequest does the same after a forced login. The reply is
 * parsed into ResponseGetDetailService. On any Volley error, a new instance holding only the error
 * code is used instead. Either one goes to the listener stored in a static field by the latest
 * execute, so overlapping calls share it.
 */
package com.ralrerio.mca.task.newApi.service.getDetailService;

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

public class GetDetailServiceCMD {

    private static String TAG = GetDetailServiceCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_get_detail_service";
    /**
     * Most recent request; execute and each successful retry overwrite it.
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

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(final Context context, final String sessionId) {
        // Example: a session id s1 gives the base plus /service/details/s1; the id is not encoded,
        // and the session travels only in the path.
        String url = ConfigManager.getInstance().getUrlService(context)+"/service/details/"+sessionId;
        Log.d(TAG, "GET url: " + url);
        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // A body that is not a JSON object went to the error listener instead.
                        ResponseGetDetailService resp = new Gson().fromJson(response, ResponseGetDetailService.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley failure yields a response whose only set field is the error code; its
                // other fields stay at their defaults.
                ResponseGetDetailService resp = new ResponseGetDetailService();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });
        return jsonObjReq;
    }

    /**
     * Forces a login and then builds a fresh GET with the new session id in its path; it relies on
     * mListener having been set by an earlier execute.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {

                // An empty session id from the forced login ends the retry with an error response
                // to the listener, and no request is sent.
                if(sessionId.length()==0){
                    ResponseGetDetailService resp = new ResponseGetDetailService();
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
