/*
 * Sends an HttpRequest over HttpURLConnection on a background thread and reports the outcome to a
 * Callback. executeAsync hands the request to execute, which configures the connection, applies
 * headers, can log a curl command and writes a POST body. It reads the response only when the
 * status equals the request's success code. Every outcome, success text or any thrown exception,
 * goes through executeCallback, which runs it on the main thread or on the worker thread as the
 * request asks.
 */
package com.jaltevia.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.jaltevia.log.LogFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 实际发送http请求的类
 * <p>
 */

public class HttpService {

    public static void executeAsync(final HttpRequest request, final Callback callback) {
        // Each call gets its own single-thread executor. shutdown() lets the submitted task finish
        // and then lets the thread end, so nothing is reused between requests.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, callback);
            }
        });
        executorService.shutdown();
    }

    /**
     * 实际执行请求
     * @param request
     * @param callback
     */
    private static void execute(final HttpRequest request, final Callback callback) {
        try {
            URL url = request.getUrl();
            // 创建web连接并设置参数
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(request.getMethod());
            conn.setConnectTimeout(request.getTimeout());
            conn.setReadTimeout(request.getTimeout());
            conn.setDoInput(true);
            // Only POST opens the output stream, so a GET sends no body even when one is set.
            conn.setDoOutput(Objects.equals(request.getMethod(), HttpRequest.HttpMethod.POST));
            conn.setUseCaches(false);
            // Redirects are not followed, so a 3xx response comes back as is and ends in onFailure
            // unless it is the success code.
            conn.setInstanceFollowRedirects(false);

            // 设置header
            if (request.getHeaders() != null) {
                Set<String> headers = request.getHeaders().keySet();
                for (String key : headers) {
                    String value = request.getHeaders().get(key);
                    // Entries with a null key or a null value are skipped rather than passed to
                    // setRequestProperty.
                    if (key != null && value != null) {
                        conn.setRequestProperty(key, value);
                    }
                }
            }
            String body = request.getBody();

            // The curl command is built here because request properties can no longer be read once
            // connected.
            if (request.isEnableDebug()) {
                String curl = CURL.toCURLCommand(conn, body);
                LogFactory.getLogger().debug(curl);
            }

            conn.connect();

            if (Objects.equals(request.getMethod(), HttpRequest.HttpMethod.POST) && body != null) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(body);
                writer.flush();
                writer.close();
                os.close();
            }

            // 获取响应码
            int code = conn.getResponseCode();
            // 若连接成功则生成字符串读取流
            if (code == request.getSuccessCode()) {
                BufferedReader data = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                final StringBuilder responseBuilder = new StringBuilder();
                String read;
                // readLine drops line terminators, so a multi-line response reaches onSuccess
                // joined into one line. The reader decodes with the platform default charset.
                while ((read = data.readLine()) != null) {
                    responseBuilder.append(read);
                }

                //关闭读取流
                data.close();

                executeCallback(request, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(responseBuilder.toString());
                    }
                });
            } else {
                // Only the request's success code (200 unless it sets another) counts as success
                // here. Any other status reaches onFailure as HttpCodeException carrying the code
                // and message.
                throw new HttpCodeException(code, conn.getResponseMessage());
            }
        } catch (final Exception e) {
            executeCallback(request, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    /**
     * isResponseOnMainThread picks the callback thread; when it is false, the callback runs on the
     * executor's worker thread.
     */
    private static void executeCallback(HttpRequest request, Runnable runnable) {
        if (request.isResponseOnMainThread()) {
            executeOnMainThread(runnable);
        } else {
            executeOnCurrentThread(runnable);
        }
    }

    private static void executeOnCurrentThread(Runnable runnable) {
        runnable.run();
    }

    private static void executeOnMainThread(Runnable runnable) {
        // When already on the main looper, the callback runs inline. Otherwise it is posted to a
        // main-thread Handler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }


    public static class HttpCodeException extends Exception {
        private final int responseCode;
        private final String responseMessage;
        public HttpCodeException(int responseCode, String responseMessage) {
            this.responseCode = responseCode;
            this.responseMessage = responseMessage;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            // Example: a 404 with message "Not Found" prints "code: 404, message: Not Found".
            return String.format("code: %s, message: %s", responseCode, responseMessage);
        }
    }

    public interface Callback {
        void onSuccess(String message);
        void onFailure(Exception e);
    }
}
