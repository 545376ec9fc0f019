/*
 * Describes one HTTP call for HttpService. Subclasses or same-package code fill the protected
 * fields, and HttpService reads them back through the getters to get the URL, headers, body,
 * timeout, callback thread and success status. getHeaders assembles headers lazily by merging the
 * content type and the header provider's map into the stored map.
 */
package com.jaltevia.network;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {

    protected String baseUrl;
    protected String path;
    protected String method;

    // 内容类型
    protected String contentType;

    /**
     * Used as both the connect and the read timeout; left at 0, HttpURLConnection waits with no
     * timeout.
     */
    protected int timeout;
    // 如果是用String类型
    protected String bodyString;
    // 如果是用JSON类型
    protected JSONObject bodyObject;
    // 负责header的插件
    protected IHeaderProvider headerProvider;
    protected Map<String, String> headers;
    // 开启debug，输出他的curl命令
    protected boolean enableDebug;
    // 是否在UI线程运行回调
    protected boolean responseOnMainThread;
    // 成功的响应码
    protected int successCode = HttpURLConnection.HTTP_OK;

    public HttpRequest() {

    }

    // 输出全部的URL string
    public String getUrlString() {
        // Trims one trailing slash from baseUrl and one leading slash from path, then joins them
        // with a single slash, e.g. "base/" and "/v1/x" give "base/v1/x". A null baseUrl or path
        // throws NullPointerException.
        String baseUrl = this.baseUrl;
        if (baseUrl.endsWith("/")) {
            baseUrl = this.baseUrl.substring(0, this.baseUrl.length() - 1);
        }

        String path = this.path;
        if (path.startsWith("/")) {
            path = this.path.substring(1);
        }

        return baseUrl + "/" + path;
    }

    // 输出URL
    public URL getUrl() throws MalformedURLException {
        return new URL(this.getUrlString());
    }

    // 输出method
    public String getMethod() {
        return method;
    }

    // 输出headers
    public Map<String, String> getHeaders() {

        if (this.headers == null) {
            this.headers = new HashMap<>();
        }

        // 如果有ContentType，我们把他加入到headers里
        if (contentType != null) {
            this.headers.put("Content-Type", contentType);
        }

        // 如果有headerProvider，我们把他加入到headers里
        if (this.headerProvider != null) {
            // Provider headers go in after Content-Type, so a provider key of the same name wins.
            // Each call writes into the same stored map again.
            this.headers.putAll(this.headerProvider.headers());
        }

        return headers;
    }

    // 获取超时时间
    public int getTimeout() {
        return timeout;
    }

    // 如果是用String类型body（post一般用这个）
    public String getBodyString() {
        return bodyString;
    }

    // 如果是用JSON类型body（post一般用这个）
    public JSONObject getBodyObject() {
        return bodyObject;
    }

    public String getBody() {
        // The string body takes precedence over the JSON body. When neither is set the result is
        // null, and HttpService then writes no body.
        if (this.getBodyString() != null) {
            return this.getBodyString();
        }

        if (this.getBodyObject() != null) {
            return this.getBodyObject().toString();
        }

        return null;
    }

    // debug
    public boolean isEnableDebug() {
        return enableDebug;
    }

    // 是否在主线程回调
    public boolean isResponseOnMainThread() {
        return responseOnMainThread;
    }

    // 成功的响应码
    public int getSuccessCode() {
        return successCode;
    }

    public static final class HttpMethod {
        public static final String GET = "GET";
        public static final String POST = "POST";
    }

    public static final class ContentType {
        public static final String JSON = "application/json";
    }
}
