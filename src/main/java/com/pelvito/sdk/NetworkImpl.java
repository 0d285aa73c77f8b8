package com.pelvito.sdk;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkImpl {
    private static final int TIMEOUT = 10000;

    // Apache HttpClient for SDK < 28, where the platform still ships it
    @SuppressWarnings("deprecation")
    public static HttpClient getHttpClient(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
