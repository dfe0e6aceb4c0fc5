/*
 * Logs in with credentials stored in preferences. execute reads the authentication id, account id
 * and password, adds the device id, and serialises them with Gson into a JSON body. It then POSTs
 * that body on the Mhss queue with only the service API key attached and no session refresh.
 * Unlike the other commands, the listener here is captured per call rather than held in a static
 * field, so each call reports to its own listener.
 */
package com.lordetor.sdk.task.login;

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

public class LoginCMD {
    private static String TAG = LoginCMD.class.getSimpleName();

    public static void execute(Context context, final TaskListener listener) throws JSONException {

        String tag_json_obj = "json_obj_req_login";
        String url = ElcController.getMhssUrl() + "User/login";
        // Each stored value defaults to "" when absent, and those empty strings are sent in the
        // body as they are.
        String authenticationId = PreferenceElc.getString(context, "prefs_authentication_id", "");
        String accountId = PreferenceElc.getString(context, "prefs_account_id", "");
        String devId = ElcController.getInstance().getDevId(context);
        String password = PreferenceElc.getString(context, "prefs_password", "");

        RequestLogin request = new RequestLogin();
        request.setAuthenticationId(authenticationId);
        request.setDevId(devId);
        request.setAccountId(accountId);
        request.setPassword(password);

        Gson gson = new Gson();
        final String json = gson.toJson(request);

        // The request body holds the password, so only the url is logged
        Log.d(TAG, "url: " + url);

        SdkHttpRequestWithJsonObjectResponse jsonObjReq = new SdkHttpRequestWithJsonObjectResponse(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                Gson gson = new Gson();
                ResponseReqLogin resp = gson.fromJson(response, ResponseReqLogin.class);
                listener.onResult(resp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ResponseReqLogin resp = new ResponseReqLogin();
                ResponseResult result = new ResponseResult();
                // Every error is reported as result code -1111, in the same response shape a
                // successful reply parses into.
                result.setCode(-1111);
                resp.setResult(result);
                listener.onResult(resp);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBody is overridden so the POST carries the prepared JSON; String.getBytes
                // uses the platform default charset.
                return json.getBytes();
            }
        };
        // Only the API key is set here; no session id is attached before this request is queued.
        jsonObjReq.setApiKey(ElcController.getInstance().getServiceApiKey(context));
        // Adding request to request queue
        ElcController.getInstance().addToHttpsRequestMhssQueue(context, jsonObjReq, tag_json_obj);
    }
}
