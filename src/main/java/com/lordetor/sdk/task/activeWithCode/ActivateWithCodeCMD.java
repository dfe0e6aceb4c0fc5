/*
 * Sends a POST that activates the account with a stored OTP code and reports the outcome to a
 * TaskListener. execute collects the account id, activation id and OTP code from preferences and
 * the device id from ElcController, serializes them with Gson, and queues the request with the
 * service API key on the controller's HTTPS queue. The listener gets the parsed reply, or a reply
 * holding only result code -1111 on failure.
 */
package com.lordetor.sdk.task.activeWithCode;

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

public class ActivateWithCodeCMD {

    private static String TAG = ActivateWithCodeCMD.class.getSimpleName();

    public static void execute(final Context context, final TaskListener listener) throws JSONException {
        String tag_json_obj = "json_obj_req_activate_with_code";
        String url = ElcController.getMhssUrl() + "User/activate-with-code";

        // Missing preference values come back as empty strings, so Gson sends these three keys as
        // "" instead of dropping them as it would nulls.
        String accountId = PreferenceElc.getString(context, "prefs_account_id", "");
        String devId = ElcController.getInstance().getDevId(context);
        String activationId = PreferenceElc.getString(context, "prefs_activation_id", "");
        String otpCode = PreferenceElc.getString(context, "prefs_otp_code", "");

        RequestActivateWithCode requestActivateWithCode = new RequestActivateWithCode();
        requestActivateWithCode.setDevId(devId);
        requestActivateWithCode.setAccountId(accountId);
        requestActivateWithCode.setActivationId(activationId);
        requestActivateWithCode.setOtpCode(otpCode);

        Gson gson = new Gson();
        final String json = gson.toJson(requestActivateWithCode);

        // Throws JSONException if the serialized request is not valid JSON
        new JSONObject(json);

        Log.d(TAG, "url: " + url);

        final SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // The whole reply body is mapped onto the response class, and Gson ignores any
                // keys that class does not declare.
                ResponseReqActivateWithCode responseActivationWithCode = gson.fromJson(response, ResponseReqActivateWithCode.class);
                listener.onResult(responseActivationWithCode);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseReqActivateWithCode responseActivationWithCode = new ResponseReqActivateWithCode();
                ResponseResult responseResult = new ResponseResult();
                // No server body is parsed on this path, and the result holds only the locally set
                // code -1111, so callers must check the code before reading other fields.
                responseResult.setCode(-1111);
                responseActivationWithCode.setResult(responseResult);
                listener.onResult(responseActivationWithCode);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return json.getBytes();
            }
        };

        jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
        ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
    }
}
