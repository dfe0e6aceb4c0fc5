/*
 * Fetches the server configuration for this device with a GET and hands the parsed
 * ResponseReqGetConfig to a TaskListener. execute builds the request first, then asks
 * ElcController to refresh the session id. Only inside that refresh callback does it set the
 * service API key and queue the request. Failures reach the listener as a response whose result
 * code is -1111.
 */
package com.lordetor.sdk.task.config;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.SessionListener;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.ResponseResult;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;

public class GetConfigCMD {
    private static String TAG = GetConfigCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_get_config";
    /**
     * Static, so it is shared across calls: a reply always goes to the listener passed to the most
     * recent execute, and jsonObjReq likewise holds only the latest request.
     */
    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        String url = ElcController.getMhssUrl() + "User/get-config";

        String devId = ElcController.getInstance().getDevId(context);
        // The device id is appended as it is, without URL encoding, as the only query parameter.
        url += "?devId=" + devId;
        
        Log.d(TAG, "url: " + url );

        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, response);
                        ResponseReqGetConfig responseReqGetConfig = new Gson().fromJson(response, ResponseReqGetConfig.class);
                        mListener.onResult(responseReqGetConfig);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseReqGetConfig responseReqGetConfig = new ResponseReqGetConfig();
                ResponseResult responseResult = new ResponseResult();
                responseResult.setCode(-1111);
                responseReqGetConfig.setResult(responseResult);
                mListener.onResult(responseReqGetConfig);
            }
        });

        // Nothing is sent until onRefreshed runs, so if the refresh never calls back, the listener
        // is never called either.
        ElcController.getInstance().refreshSessionId(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
                ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
            }
        });
    }
}
