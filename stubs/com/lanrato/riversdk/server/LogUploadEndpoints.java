// Stand-in for the publisher's log upload service (part of the River SDK server stand-in): creates
// uploads (sdkInit/createUpload), takes their parts in order (sdkLog/uploadPart, base64 "data") and
// tells which parts it holds (sdkLog/resumeUpload). Uploads are kept in memory while it runs.
package com.lanrato.riversdk.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LogUploadEndpoints implements RiverServer.Group {

    /** One upload: the parts received so far, in order, and their bytes joined. */
    public static class Upload {
        public final List<Integer> parts = new ArrayList<>();
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    /** Whether this server takes log uploads, and whether it asks them to wait for Wi-Fi. */
    public static volatile boolean allowUploads = true;
    public static volatile boolean wifiOnly = false;

    private static final Map<RiverServer, LogUploadEndpoints> BY_SERVER = new ConcurrentHashMap<>();

    /** The uploads a running server holds, by upload id. */
    public static Map<String, Upload> uploads(RiverServer server) {
        return BY_SERVER.get(server).uploads;
    }

    @Override
    public void register(RiverServer server) {
        BY_SERVER.put(server, this);
        server.handle("sdkInit/createUpload", req -> createUpload(server, req));
        server.handle("sdkLog/uploadPart", req -> uploadPart(server, req));
        server.handle("sdkLog/resumeUpload", this::resumeUpload);
    }

    private JsonObject createUpload(RiverServer server, RiverServer.Request req) {
        JsonObject data = new JsonObject();
        JsonObject config = new JsonObject();
        config.addProperty("wifiOnly", wifiOnly ? 1 : 0);
        data.addProperty("config", config.toString());
        if (!allowUploads) {
            data.addProperty("isAllowed", 0);
            return RiverServer.ok(data);
        }
        String uploadId = req.param("uploadId");
        if (uploadId == null || uploadId.isEmpty()) {
            uploadId = UUID.randomUUID().toString().replace("-", "");
        }
        uploads.putIfAbsent(uploadId, new Upload());
        data.addProperty("isAllowed", 1);
        data.addProperty("uploadId", uploadId);
        data.addProperty("token", server.sign(uploadId));
        return RiverServer.ok(data);
    }

    private JsonObject uploadPart(RiverServer server, RiverServer.Request req) {
        String uploadId = req.param("uploadId");
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null) {
            return RiverServer.fail(404, "no such upload");
        }
        if (!server.sign(uploadId).equals(req.param("token"))) {
            return RiverServer.fail(403, "bad token");
        }
        int part = Integer.parseInt(req.param("part"));
        byte[] bytes = Base64.getDecoder().decode(req.param("data") == null ? "" : req.param("data"));
        synchronized (upload) {
            if (part != upload.parts.size() + 1) {
                return RiverServer.fail(400, "part " + part + " out of order");
            }
            upload.bytes.write(bytes, 0, bytes.length);
            upload.parts.add(part);
        }
        JsonObject data = new JsonObject();
        data.addProperty("part", part);
        return RiverServer.ok(data);
    }

    private JsonObject resumeUpload(RiverServer.Request req) {
        Upload upload = req.param("uploadId") == null ? null : uploads.get(req.param("uploadId"));
        if (upload == null) {
            return RiverServer.fail(404, "no such upload");
        }
        StringBuilder parts = new StringBuilder();
        synchronized (upload) {
            for (int part : upload.parts) {
                parts.append(parts.length() == 0 ? "" : ",").append(part);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("parts", parts.toString());
        return RiverServer.ok(data);
    }
}
