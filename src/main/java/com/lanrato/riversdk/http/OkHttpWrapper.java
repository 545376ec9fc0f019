/*
 * Sends GET requests through the okhttp client that HttpClient holds. Builder.build fetches that
 * client, newRequest hands out one RequestBuilder per request, and execute sends the request on
 * the calling thread.
 */
package com.lanrato.riversdk.http;

import com.lanrato.riversdk.core.net.HttpClient;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A builder-style door to the SDK's one okhttp client (the one HttpClient holds), for plain GETs.
 */
public class OkHttpWrapper {
    private final OkHttpClient client;

    private OkHttpWrapper(OkHttpClient client) {
        this.client = client;
    }

    public RequestBuilder newRequest() {
        return new RequestBuilder(client);
    }

    public static class Builder {
        public OkHttpWrapper build() {
            // Each wrapper takes HttpClient's client at build time, so its requests share that
            // client's settings and connection pool.
            return new OkHttpWrapper(HttpClient.getInstance().okHttpClient());
        }
    }

    /**
     * One GET request; execute() sends it and waits for the answer.
     */
    public static class RequestBuilder {
        private final OkHttpClient client;
        private final Request.Builder request = new Request.Builder();

        RequestBuilder(OkHttpClient client) {
            this.client = client;
        }

        public RequestBuilder url(String url) {
            request.url(url);
            return this;
        }

        public RequestBuilder tag(Object tag) {
            request.tag(tag);
            return this;
        }

        public RequestBuilder header(String name, String value) {
            // header() replaces a header of the same name rather than adding a second one.
            request.header(name, value);
            return this;
        }

        public Response execute() throws IOException {
            // No method is set, so okhttp sends a GET; the call blocks until the response headers
            // arrive, and the caller owns the Response and must close it. url() must have been
            // called first, or build() throws.
            return client.newCall(request.build()).execute();
        }
    }
}
