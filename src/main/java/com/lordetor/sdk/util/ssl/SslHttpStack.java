package com.lordetor.sdk.util.ssl;

import com.android.volley.toolbox.HttpClientStack;

/**
 * Volley's HttpStack over the SslHttpClient client.
 */
public class SslHttpStack extends HttpClientStack {

    public SslHttpStack(SslHttpClient client) {
        super(client.getHttpClient());
    }
}
