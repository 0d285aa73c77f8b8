/*
 * Sends HTTP GET requests to the role-report server and turns response bodies into strings, with
 * GZIP helpers for byte arrays and streams. upload appends an already encoded payload to HOST.
 * doRequest picks an HTTP stack by Android version and returns the body stream only on status 200.
 * stream2jobject then reads that stream to its end. The Context passed to getInstance is kept in a
 * static field shared by the singleton. Failures come back as null or an empty string rather than
 * as exceptions.
 */
package com.pelvito.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class GetDataImpl {
    private static final String TAG = "GetDataImpl";
    private static GetDataImpl instance;
    private static Context ctx;
    // Role-report server; runs and tests point it at their own server
    public static String HOST = "https://s-u.sdkhost.example";

    private GetDataImpl(Context context) {
        ctx = context;
    }

    public static GetDataImpl getInstance(Context context) {
        // A new instance is built only when none exists or ctx is null, so a later call with a
        // different Context keeps the first one.
        if (instance == null || ctx == null) {
            instance = new GetDataImpl(context);
        }
        return instance;
    }

    /**
     * Returns the open body stream on HTTP 200 and null otherwise, and the caller must read and
     * close it. Below Android P it uses the client from NetworkImpl.getHttpClient; from P on it
     * uses HttpURLConnection.
     */
    public InputStream doRequest(String url) {
        Log.e("http", "request url:::" + url);
        HttpResponse response;
        int statusCode = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            HttpClient httpClient = NetworkImpl.getHttpClient(ctx);
            if (httpClient == null) {
                return null;
            }
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("content-type", "text/html");

            // Makes at most two attempts, and a non-200 status is also retried. There is a
            // 3-second sleep after every failed attempt, including the last, so a fully failing
            // call blocks for about 6 seconds plus network time.
            for (int retryCount = 0; retryCount < 2; retryCount++) {
                try {
                    response = httpClient.execute(httpGet);
                    statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        return response.getEntity().getContent();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }else {
            try {
                URL requestUrl = new URL(url);    //请求到服务器
                HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Type", "text/html");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Charset", "UTF-8");
                urlConnection.connect();
                //服务器返回的是流类型
                int resultCode = urlConnection.getResponseCode();
                Log.e("http error", "返回啥 resultCode："+resultCode);
                // On this path a non-200 code returns null at once, with no retry.
                if (HttpURLConnection.HTTP_OK == resultCode) {
                    return urlConnection.getInputStream();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("http error", "返回啥："+e.getLocalizedMessage());
            }
            return null;
        }
    }

    //压缩
    public static byte[] compress(byte[] str) {
        // Returns the GZIP bytes of str, or null if anything throws, including when str is null.
        try {
            byte[] out;
            ByteArrayInputStream in = new ByteArrayInputStream(str);
            ByteArrayOutputStream zipBuf = new ByteArrayOutputStream();
            compress(in, zipBuf);
            out = zipBuf.toByteArray();
            zipBuf.flush();
            zipBuf.close();
            in.close();
            return out;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in to out in 1 KB chunks. Closing the GZIP stream also closes out, but in is left
     * open for the caller.
     */
    public static void compress(InputStream in, OutputStream out)
            throws Exception {
        GZIPOutputStream gzipout = new GZIPOutputStream(out);

        byte[] buf = new byte[1024];
        int ret = 0;
        while ((ret = in.read(buf, 0, 1024)) != -1) {
            gzipout.write(buf, 0, ret);
        }
        gzipout.finish();
        gzipout.close();
    }

    ///解压缩
    public static String unzip(InputStream input) {
        // Inflates the whole stream and decodes it with the platform default charset. It returns
        // null for null input or any IOException, such as data without a GZIP header.
        if (input == null) {
            return null;
        }
        String value = null;
        try {
            BufferedInputStream bi = new BufferedInputStream(input);
            GZIPInputStream gzip = new GZIPInputStream(bi);

            byte[] buf = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int num = 0;
            while ((num = gzip.read(buf)) > 0) {
                output.write(buf, 0, num);
            }
            gzip.close();
            output.close();
            value = new String(output.toByteArray());
        } catch (IOException e) {
            value = null;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads to end of stream, closes it and decodes with the default charset. A body whose first
     * character is '[' is wrapped, so [1,2] becomes {"jarray":[1,2]}. Only that first character is
     * checked, so whitespace before '[' leaves the body unwrapped. Null input or a read error
     * gives an empty string.
     */
    public static String stream2jobject(InputStream in) {
        if(in!=null) {
            String line;
            StringBuffer tmpStr=new StringBuffer();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] temp = new byte[4096];
            int count;
            try {
                while((count = in.read(temp)) != -1)
                {
                    bytes.write(temp, 0, count);
                }
                in.close();
                line = new String(bytes.toByteArray());
                tmpStr.append(line);
                if (tmpStr.length() > 0 && tmpStr.charAt(0) == '[') {
                    return "{\"jarray\":" + tmpStr.toString() + "}";
                }
                else {
                    return tmpStr.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
                try { in.close(); } catch (IOException ignored) {}
                return "";
            }
        }
        return "";
    }

    /**
     * roleInfo is appended to the query string unchanged, so it must already be URL-encoded. The
     * result is empty when the request failed.
     */
    public String upload(String roleInfo) {
        InputStream in = this.doRequest(HOST + "/sdk/setGameRoleInfo?authcode="+roleInfo);
        String response = stream2jobject(in);
        Log.i(TAG, "角色上报响应：" + response);
        return response;
    }
}
