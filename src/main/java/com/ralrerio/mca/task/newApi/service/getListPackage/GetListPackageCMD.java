/*
 * Fetches the package list with a GET to the service base URL plus "/packages" and queues it at
 * once, without first refreshing the session id. The reply is parsed into ResponseGetListPackage,
 * and any Volley error becomes a new instance holding only the error code. Both go to the listener
 * kept in a static field by the latest execute. retryRequest forces a login, sets the new session
 * id on the request stored by execute and queues that request again, so execute must run first.
 */
package com.ralrerio.mca.task.newApi.service.getListPackage;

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
import com.ralrerio.mca.task.newApi.sleepTime.deleteSleepTime.ResponseDeleteSleepTime;

import org.json.JSONException;

public class GetListPackageCMD {

    private static String TAG = GetListPackageCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_get_list_package";
    /**
     * Request built by execute; retryRequest reuses it, changing only its session id.
     */
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;
    private static TaskListener mListener;

    public static void execute(final Context context, TaskListener listener) throws JSONException {

        // Stored statically and shared with retryRequest, so a second execute redirects the
        // results of any pending or retried request to the new listener.
        mListener = listener;

        // No session id is placed in this URL, and unlike the other commands no session refresh
        // comes before the call.
        String url = ConfigManager.getInstance().getUrlService(context)+"/packages";
        Log.d(TAG, "GET url: " + url);

        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // A body that is not a JSON object went to the error listener instead.
                        ResponseGetListPackage resp = new Gson().fromJson(response, ResponseGetListPackage.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Error replies carry only the error code; getListPackage returns null for them,
                // so callers check the code first.
                ResponseGetListPackage resp = new ResponseGetListPackage();
                resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                mListener.onResult(resp);
            }
        });

        // Queued under this class's own tag, the same one retryRequest uses.
        ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);

    }

    private static SdkHttpRequestWithJsonObjectResponse initRequestObj(final Context context, final String sessionId) {
        String url = ConfigManager.getInstance().getUrlService(context)+"/sleeptime/";
        url = url+sessionId;
        Log.d(TAG, "DELETE url: " + url);
        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(
                Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        ResponseDeleteSleepTime resp = new Gson().fromJson(response, ResponseDeleteSleepTime.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        return jsonObjReq;
    }

    /**
     * Needs execute to have run, since it reads both the stored request and the stored listener.
     */
    public static void retryRequest(final Context context) {
        ElcController.getInstance().forceLogin(context, new SessionListener() {

            @Override
            public void onRefreshed(String sessionId) {

                // An empty session id from the forced login is reported as an error response, and
                // the stored request is not queued again.
                if(sessionId.length()==0){
                    ResponseGetListPackage resp = new ResponseGetListPackage();
                    resp.setResponseCode(ResponseCodeMca.RESPONSE_ERROR);
                    mListener.onResult(resp);
                }else {
                    // Only the session id on the stored request changes; the URL and both
                    // listeners stay as execute built them.
                    jsonObjReq.setSessionId(sessionId);
                    ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
                }

            }
        });
    }

}
