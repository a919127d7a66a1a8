/*
 * Offers two ways to fetch a URL, each with a 30-second timeout. request0 uses a shared loopj
 * SyncHttpClient, which runs the request on the calling thread. request1 uses a shared OkHttp
 * client, whose enqueue returns at once and reports to the callback from a background thread.
 */
package com.alrevio.motutv1.Utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetTools {
    private static final String TAG = NetTools.class.getName();

    private static final OkHttpClient okClient =
        (new OkHttpClient.Builder())
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Because this client is synchronous, request0 blocks its caller and must not be called on the
     * main thread.
     */
    private static AsyncHttpClient client = new SyncHttpClient();
    static { client.setTimeout(30 * 1000); }

    public static void request0(String url, AsyncHttpResponseHandler responseHandler) {
        Log.d(TAG, "request0(" + url + ")");
        client.get(url, responseHandler);
    }

    public static void request1(String url, Callback responseHandler) {
        Log.d(TAG, "request1(" + url + ")");
        Request request = (new Request.Builder()).url(url).build();
        okClient.newCall(request).enqueue(responseHandler);
    }
}
