/*
 * Requests the MSISDN with a GET that has no query parameters and no session refresh, queuing it
 * straight onto the Mhss queue. The HTTP stack is reinitialised with 3000 before queuing and with
 * 10000 in both callbacks. The 3000 setting is therefore in force only while this request is
 * outstanding, whichever way it ends.
 */
package com.lordetor.sdk.task.getMsisdn;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;

public class GetMsisdnCMD {
    private static String TAG = GetMsisdnCMD.class.getSimpleName();
    private static String tag_json_obj = "json_obj_req_get_msisdn";
    /**
     * Replaced on each execute and read by the callbacks when they fire.
     */
    private static TaskListener mListener;
    private static SdkHttpRequestWithJsonObjectResponse jsonObjReq;

    public static void execute(final Context context, TaskListener listener) throws JSONException {
        mListener = listener;
        String url = ElcController.getMhssUrl() + "User/msisdn";

        Log.d(TAG, "url: " + url);
        jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // Restore the SSL HTTP stack
                        ElcController.getInstance().initSslHttpStack(10000);
                        Gson gson = new Gson();
                        ResponseGetMsisdn resp = gson.fromJson(response, ResponseGetMsisdn.class);
                        mListener.onResult(resp);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restore the SSL HTTP stack
                ElcController.getInstance().initSslHttpStack(10000);
                error.printStackTrace();
                ResponseGetMsisdn resp = new ResponseGetMsisdn();
                // A failed request still produces a response, with an empty string instead of a
                // null MSISDN, so "" marks the failure case.
                resp.setMsisdn("");
                mListener.onResult(resp);
            }
        });
        // Set up the SSL HTTP stack for this request
        ElcController.getInstance().initSslHttpStack(3000);
        // Queuing must come after the 3000 reinitialisation above, and each callback restores
        // 10000 before doing anything else.
        ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
    }
}
