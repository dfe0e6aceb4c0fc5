package com.lordetor.sdk.util.ssl;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The String request under the SDK's JSON calls; subclasses give the body, headers and parsing.
 */
public class PostRequest extends StringRequest {

    public PostRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
