/*
 * Cancels notify-me by sending a DELETE to /notify/<session id> on the configured service, then
 * passes the parsed ResponseUnRegisterNotifyMe to a TaskListener. Unlike registration, the session
 * id sits in the URL and there is no body. So execute and retryRequest each build a fresh request
 * through initRequestObj rather than patching the stored one. The listener is a static field set
 * only by execute, so retryRequest reports to whichever listener the last execute stored.
 */
package com.ralrerio.mca.task.newApi.notifyMe.unRegisterNotifyMe;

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

/**
 * un register notify me
 */
public class UnRegisterNotifyMeCMD {

    private static String TAG = UnRegisterNotifyMeCMD.class.getSimpleName();
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static String tag_json_obj = "json_obj_req_un_register_notify_me";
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
     * Builds the request without queueing it; the caller stores and queues the result. With
     * service URL U and session abc, the target is U/notify/abc.
     */
    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(Context context, String sessionId) {
        String urlService = ConfigManager.getInstance().getUrlService(context);
        String url = urlService + "/notify/";
        url = url + sessionId;

        Log.d(TAG, "DELETE url: " + url);
        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        Gson gson = new Gson();
                        ResponseUnRegisterNotifyMe resp = gson.fromJson(response, ResponseUnRegisterNotifyMe.class);
                        // mListener is read when the answer arrives, so a later execute redirects
                        // the results of earlier calls still pending.
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Failures carry only RESPONSE_ERROR; the other response fields keep their
                // defaults.
                ResponseUnRegisterNotifyMe resp = new ResponseUnRegisterNotifyMe();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });
        return jsonObjReq;
    }

    public static void retryRequest(final Context context){
        ElcController.getInstance().forceLogin(context, new SessionListener() {
            @Override
            public void onRefreshed(String sessionId) {
                // An empty session id means forceLogin gave no session, so the failure is reported
                // without sending anything.
                if(sessionId.length() == 0){
                    ResponseUnRegisterNotifyMe resp = new ResponseUnRegisterNotifyMe();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                }else{
                    // Rebuilt rather than reused because the old URL embeds the old session id.
                    jsonObjReq = initRequestObj(context, sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }
            }
        });
    }
}
