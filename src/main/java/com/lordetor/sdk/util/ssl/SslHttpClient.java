package com.lordetor.sdk.util.ssl;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds one Apache HttpClient, shared by Volley's network threads (pooled connections). Its scheme
 * registry has plain http; the caller registers https on it. Certificates are checked by the
 * socket factory that the caller registers.
 */
public class SslHttpClient {
    private DefaultHttpClient mClient;

    public void initHttpClient(int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mClient = new DefaultHttpClient(new PoolingClientConnectionManager(registry), params);
    }

    /** The client that initHttpClient built. */
    public DefaultHttpClient getHttpClient() {
        return mClient;
    }
}
