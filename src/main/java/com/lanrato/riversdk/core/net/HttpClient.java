/*
 * Sends the SDK's HTTP traffic through one shared okhttp client. That client resolves names with
 * RiverDns, counts connects through RiverDns as its event listener, and retries failed requests on
 * reserve hosts through the HostFailover interceptor. Both entry points build the same form POST
 * with buildPost. request() enqueues it and hands the outcome to deliver, which moves to the main
 * thread to close the loading dialog and call back. post() blocks the calling thread and returns
 * the status and body as an HttpResult.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.host.dr.HostFailover;
import com.lanrato.riversdk.dns.RiverDns;
import com.lanrato.riversdk.request.LoginRequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's one HTTP client (okhttp). Requests are form POSTs of their fields; a field with a null
 * value is left out. Answers of request() reach their callback on the main thread.
 * Names are resolved by RiverDns, and a request the server's address fails is tried on the
 * reserve hosts (HostFailover).
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * Connect and read each time out after 15 seconds, and a timeout ends in the onFailure path as
     * an IOException. HostFailover is added as an application interceptor, so its reserve-host
     * retries go through this same resolver and event listener.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .dns(RiverDns.getInstance())
            .eventListener(RiverDns.getInstance())
            .addInterceptor(HostFailover.getInstance())
            .build();
    /**
     * Bound to the main looper so deliver() runs callbacks on the UI thread, whichever okhttp
     * thread the answer came on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * The okhttp client every SDK request goes through.
     */
    public OkHttpClient okHttpClient() {
        return client;
    }

    /**
     * Pairs with a null key or value are skipped rather than sent as empty strings. A null map
     * gives an empty form body, so the request is still a POST.
     */
    private static Request buildPost(String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // An unparseable url makes okhttp's Request.Builder throw IllegalArgumentException here,
        // on the caller's thread, before anything is queued.
        return new Request.Builder().url(url).post(body.build()).build();
    }

    /**
     * Sends the request in the background. With showLoading, a progress dialog stays over the
     * activity until the answer comes. A transport failure or an HTTP status other than 2xx reaches
     * callback.onFailure, a body reaches callback.onResponse.
     */
    public void request(Activity activity, String url, RequestEntity entity, boolean showLoading,
                        final LoginRequestCallback callback) {
        LogHelper.d(TAG, "request " + url);
        final ProgressDialog loading;
        // The dialog is built only when the activity can still host a window. With a null or
        // finishing activity the request still goes out, just without a spinner.
        if (showLoading && activity != null && !activity.isFinishing()) {
            loading = new ProgressDialog(activity);
            // The dialog is not cancelable, so the user cannot close it; only deliver() dismisses
            // it.
            loading.setCancelable(false);
            loading.show();
        } else {
            loading = null;
        }
        client.newCall(buildPost(url, entity)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.w(TAG, "request failed " + call.request().url() + ": " + e);
                // The error text is the exception's toString, which is never null, so deliver
                // takes the onFailure branch.
                deliver(loading, callback, null, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response and frees its connection on both
                // branches. The body is read in full first, so a non-2xx answer's body is read but
                // not passed on.
                try (Response r = response) {
                    String body = r.body() == null ? "" : r.body().string();
                    if (r.isSuccessful()) {
                        deliver(loading, callback, body, null);
                    } else {
                        // For example, a 404 reaches callback.onFailure as "HTTP 404".
                        deliver(loading, callback, null, "HTTP " + r.code());
                    }
                }
            }
        });
    }

    /**
     * Runs both the dismissal and the callback on the main thread. The dialog is dismissed even
     * when there is no callback. A non-null error wins over the body, which is null on every error
     * path.
     */
    private void deliver(final ProgressDialog loading, final LoginRequestCallback callback,
                         final String body, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // isShowing skips a dialog that has already been closed.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onResponse(body);
                }
            }
        });
    }

    /**
     * Sends the request and waits for the answer, on the calling thread.
     */
    public HttpResult post(String url, Map<String, String> params) throws IOException {
        LogHelper.d(TAG, "post " + url);
        // execute() blocks, so this belongs off the main thread, where Android rejects network
        // calls. Unlike request(), a non-2xx status is not an error here: the code and body come
        // back for the caller to judge. Only transport failures throw IOException.
        try (Response response = client.newCall(buildPost(url, params)).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            return new HttpResult(response.code(), body);
        }
    }
}
