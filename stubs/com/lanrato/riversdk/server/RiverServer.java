// Stand-in for the game publisher's River SDK server, which is not rebuilt: a small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver) that answers the SDK's endpoints from each request's own
// fields, checks request signatures with the SDK's EncryptUtils and the game's SECRETKEY, and keeps
// the users it makes (one per device or account) while it runs.
//
// Adding an endpoint group: write a class in this package implementing RiverServer.Group whose
// register(server) calls server.handle(path, handler) for each path it answers (the path as in
// ApiPaths/ApiEndpoints, no leading slash), and add its constructor to GROUPS below. A handler
// reads req.param(name), checks req's sign with server.signed(req, values...), finds users with
// server.users() and answers RiverServer.ok(data) or RiverServer.fail(code, msg).
//
// Use: RiverServer.start(port) (0 = any free port) then point the SDK at server.baseUrl() with
// System.setProperty("riversdk.server.url", server.baseUrl()) (or run it on the port of the
// configuration's RiverSDK.ServerUrl, 18630); server.stop() ends it. From a shell:
// java -cp <classpath> com.lanrato.riversdk.server.RiverServer [port] runs it until killed.
package com.lanrato.riversdk.server;

import com.google.gson.JsonObject;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class RiverServer {

    /** The endpoint groups, each registered by its constructor. */
    static final List<Supplier<Group>> GROUPS = Arrays.asList(
            LogUploadEndpoints::new,
            HostEndpoints::new,
            AccountEndpoints::new,
            GameEndpoints::new,
            PayEndpoints::new
    );

    /** The game configuration file the SDK ships, read for SECRETKEY and the other keys. */
    public static final String DEFAULT_CONFIG = "src/main/assets/river_config.properties";

    public interface Group {
        void register(RiverServer server);
    }

    public interface Handler {
        JsonObject handle(Request req) throws Exception;
    }

    /** One request: its path (no leading slash) and its fields (query and form body together). */
    public static class Request {
        public final String path;
        public final String method;
        public final Map<String, String> params;

        Request(String path, String method, Map<String, String> params) {
            this.path = path;
            this.method = method;
            this.params = params;
        }

        /** The field's value, or null when it was not sent. */
        public String param(String name) {
            return params.get(name);
        }
    }

    private final Properties config;
    private final UserStore users = new UserStore();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private HttpServer http;

    public RiverServer(Properties config) {
        this.config = config;
        for (Supplier<Group> group : GROUPS) {
            group.get().register(this);
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the configuration file's keys. */
    public static RiverServer start(int port) throws IOException {
        RiverServer server = new RiverServer(readConfig(System.getProperty("riversdk.config", DEFAULT_CONFIG)));
        server.listen(port);
        return server;
    }

    public static Properties readConfig(String path) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "river-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the SDK's RiverSDK.ServerUrl should name, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public UserStore users() {
        return users;
    }

    /** A key of the game configuration (SECRETKEY, GAMECODE, CLIENT_KEY, ...), "" when absent. */
    public String config(String key) {
        return config.getProperty(key, "").trim();
    }

    /** The signature of the joined values with SECRETKEY last; a null value joins as "null". */
    public String sign(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value);
        }
        sb.append(config("SECRETKEY"));
        return EncryptUtils.encrypt(sb.toString());
    }

    /** True when req's "sign" field is the signature of the values. */
    public boolean signed(Request req, String... values) {
        return sign(values).equals(req.param("sign"));
    }

    public static JsonObject ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("result", 1);
        reply.addProperty("msg", "success");
        reply.add("data", data == null ? new JsonObject() : data);
        return reply;
    }

    public static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("result", 0);
        reply.addProperty("msg", msg);
        reply.add("data", new JsonObject());
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            Handler handler = handlers.get(path);
            int status = 200;
            JsonObject reply;
            if (handler == null) {
                status = 404;
                reply = fail(404, "no such endpoint: " + path);
            } else {
                try {
                    reply = handler.handle(new Request(path, exchange.getRequestMethod(), params));
                } catch (Exception e) {
                    status = 500;
                    reply = fail(500, String.valueOf(e));
                }
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18630;
        RiverServer server = start(port);
        System.out.println("River server stand-in at " + server.baseUrl());
    }
}
