/*
 * Volley request that sends a JSON string body and turns the reply into an instance of a given
 * class with Gson. It adds session and API key headers when they are set. setSessionId and
 * setApiKey must be called before the queue sends the request, because getHeaders reads them at
 * send time. A reply that cannot be decoded or parsed becomes a ParseError for the error listener.
 * The request makes one attempt with a 10-second timeout.
 */
package com.lordetor.sdk.util.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends JsonRequest<T> {

    private final Gson gson;
    /**
     * Target type that Gson builds the reply body into.
     */
    private Class<T> clazz;
    private Response.Listener<T> mListener;
    private String mSessionId;
    private String mApiKey;

    public GsonRequest(int method, String url, String requestData, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestData, listener, errorListener);
        // With zero retries there is one attempt, so the zero backoff multiplier has no effect.
        setRetryPolicy(
                new DefaultRetryPolicy(
                        10000, //updated timeout period
                        0, //0 means no retries
                        0.0F));
        mListener = listener;
        this.clazz = clazz;
        this.gson = new Gson();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        // Each header is added only when its value is set, so an unset session id or API key sends
        // no header at all.
        if (mSessionId != null)
            params.put("service-session-id", mSessionId);
        if(mApiKey != null)
            params.put("service-api-key", mApiKey);
        return params;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }
    public void setApiKey(String apiKey){this.mApiKey = apiKey;}

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> returnResponse = null;
        try {
            // The charset comes from the response Content-Type header and falls back to UTF-8, the
            // charset of JSON, when it is absent.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            // Malformed JSON throws JsonSyntaxException, which is caught below and turned into a
            // ParseError rather than a success.
            T data = gson.fromJson(json, clazz);
            returnResponse = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            returnResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }


}
