package com.lordetor.sdk.util.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lordetor.sdk.util.ssl.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the raw response body as a string, once it is checked to be a JSON object, and leaves
 * parsing it to the listener.
 */
public class SdkHttpRequestWithJsonObjectResponse extends PostRequest  {
    private String mSessionId;
    private String mApiKey;

    public SdkHttpRequestWithJsonObjectResponse(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // The timeout is 10 s with zero retries, so one timeout fails the request.
        setRetryPolicy(
                new DefaultRetryPolicy(
                        10000, //updated timeout period
                        0, //0 means no retries
                        0.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json; charset=utf-8");

        if (mSessionId != null)
            params.put("service-session-id", mSessionId);
        if(mApiKey != null){
            params.put("service-api-key", mApiKey);
        }

        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    public void setSessionId(String sessionId){
        this.mSessionId = sessionId;
    }

    public void setApiKey(String apiKey){this.mApiKey = apiKey;}

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8. The status is not checked here, so any response
            // reaching this point whose body is a JSON object is delivered as a success; any other
            // body goes to the error listener, as in the JSON-array request.
            String jsonString = new String(response.data, "UTF-8");
            new JSONObject(jsonString);
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
