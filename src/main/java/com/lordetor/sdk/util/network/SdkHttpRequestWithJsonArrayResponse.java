/*
 * Volley request with no body that expects a JSON array reply, adding session and API key headers
 * when they are set. Only HTTP 200 replies are parsed. Any other status, and any body that is not
 * a JSON array, goes to the error listener. The request makes one attempt with a 10-second
 * timeout.
 */
package com.lordetor.sdk.util.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SdkHttpRequestWithJsonArrayResponse extends JsonArrayRequest {

    private String mSessionId;
    private String mApiKey;

    public SdkHttpRequestWithJsonArrayResponse(int method, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The method is passed on; the request itself carries no body.
        super(method, url, null, listener, errorListener);
        setRetryPolicy(
                new DefaultRetryPolicy(
                        10000, //updated timeout period
                        0, //0 means no retries
                        0.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Content-Type is always set to JSON even though this request carries no body.
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        if (mSessionId != null)
            params.put("service-session-id", mSessionId);
        if(mApiKey != null)
            params.put("service-api-key", mApiKey);
        return params;
    }

    public void setSessionId(String sessionId){
        this.mSessionId = sessionId;
    }

    public void setApiKey(String apiKey){this.mApiKey = apiKey;}

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> responseHeaders = response.headers;
            // Logs only the number of headers, at error level, for every response.
            Log.e("GSON", "HTTP RESPONSE HEADERS: " + responseHeaders.size());

            // Only status 200 counts as success. For example, a 201 or a 204 reply goes to the
            // error listener as a VolleyError wrapping the response, so its status and body stay
            // readable there.
            if(response.statusCode == HttpURLConnection.HTTP_OK) {
                // Always decoded as UTF-8, whatever charset the response headers name.
                String jsonString = new String(response.data, "UTF-8");
                return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }else
                return Response.error(new VolleyError(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
