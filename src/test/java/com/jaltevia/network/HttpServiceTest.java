/*
 * Serves POST /roles from a JDK HttpServer on a free local port, answering 201 with a small JSON
 * body. The request goes through HttpService.executeAsync with successCode set to 201, and the
 * test waits for the callback. Either callback completes the future, with the body on success or
 * with a failure text otherwise, so a failure shows as a mismatch in the assert rather than as a
 * timeout.
 */
package com.jaltevia.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** HttpService against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Test
    public void theRequestsOwnSuccessCodeCountsAsSuccess() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/roles", exchange -> {
            byte[] body = "{\"id\":1}".getBytes(StandardCharsets.UTF_8);
            // Passing the body length makes the server send a fixed Content-Length instead of a
            // chunked body.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_CREATED, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        CompletableFuture<String> answer = new CompletableFuture<>();
        try {
            // The double-brace form makes an anonymous subclass of HttpRequest whose initializer
            // sets the inherited fields.
            HttpService.executeAsync(new HttpRequest() {{
                baseUrl = base;
                path = "/roles";
                method = HttpMethod.POST;
                bodyString = "{}";
                timeout = 5000;
                successCode = HttpURLConnection.HTTP_CREATED;
            }}, new HttpService.Callback() {
                @Override
                public void onSuccess(String message) {
                    answer.complete(message);
                }

                @Override
                public void onFailure(Exception e) {
                    answer.complete("failure: " + e);
                }
            });

            // get gives up after 10 seconds, so a callback that never arrives fails the test
            // instead of hanging it.
            assertEquals("{\"id\":1}", answer.get(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port even when the assert fails.
            server.stop(0);
        }
    }
}
