/*
 * Sends the account activation request. It builds a JSON body from the device id and the stored
 * account id and password, posts it to the service's User/activate endpoint, and reports a
 * ResponseReqActivate to the TaskListener. On success Gson parses the body. On a Volley error the
 * listener instead gets an object whose result code is -1111 and whose activation payload is null.
 * The request goes on the controller's HTTPS queue with the service API key, so execute returns at
 * once and the listener runs later.
 */
package com.lordetor.sdk.task.active;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.ResponseResult;
import com.lordetor.sdk.util.PreferenceElc;
import com.lordetor.sdk.util.network.SdkHttpRequestWithJsonObjectResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateCMD {

    private static String TAG = ActivateCMD.class.getSimpleName();

    /**
     * Asks the server to send an OTP to the stored account id (the phone number). The result
     * carries the activation id that activate-with-code sends back with the OTP.
     */
    public static void execute(final Context context, final TaskListener listener) throws JSONException {
        // Tag passed to the queue along with this request.
        String tag_json_obj = "json_obj_req_activate";
        String url = ElcController.getMhssUrl() + "User/activate";

        // Built once, before the request, so getBody only returns its bytes. Empty strings are
        // sent when no account id or password has been stored. The method's JSONException comes
        // from these put calls.
        final String json = new JSONObject()
                .put("devId", ElcController.getInstance().getDevId(context))
                .put("accountId", PreferenceElc.getString(context, "prefs_account_id", ""))
                .put("password", PreferenceElc.getString(context, "prefs_password", ""))
                .toString();

        Log.d(TAG, "url: " + url);

        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // Gson maps the raw body into ResponseReqActivate; keys that are absent from the
                // body leave the matching fields null instead of failing.
                listener.onResult(new Gson().fromJson(response, ResponseReqActivate.class));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Builds a failure the listener can handle like a server reply: code -1111 marks a
                // transport failure, and getResponseActivate stays null.
                ResponseReqActivate responseReqActivate = new ResponseReqActivate();
                ResponseResult responseResult = new ResponseResult();
                responseResult.setCode(-1111);
                responseReqActivate.setResult(responseResult);
                listener.onResult(responseReqActivate);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Overridden so the prebuilt JSON string is posted as the body instead of form
                // parameters.
                return json.getBytes();
            }
        };

        jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
        // Queued asynchronously; execute returns before either listener runs.
        ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
    }
}
