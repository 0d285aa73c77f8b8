package com.pelvito.sdk;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkImpl {
    // Apache HttpClient for SDK < 28, where the platform still ships it
    @SuppressWarnings("deprecation")
    public static HttpClient getHttpClient(Context context) {
        return new DefaultHttpClient();
    }
}
