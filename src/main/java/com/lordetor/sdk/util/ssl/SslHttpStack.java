package com.lordetor.sdk.util.ssl;

import com.android.volley.toolbox.HttpClientStack;

/**
 * Volley's HttpStack over the HttpClientTrustAll client.
 */
public class SslHttpStack extends HttpClientStack {

    public SslHttpStack(HttpClientTrustAll client) {
        super(client.getNewHttpClient());
    }
}
