// Stand-in for the publisher's host services (part of the River SDK server stand-in): the reserve
// domain list (sdkInit/reserveDomain), which names this server's own address as a signed inner
// domain, and a DNS-over-HTTPS JSON resolver (resolve?name=) answering from the records added with
// addRecord (Status 3, no such name, for others).
package com.lanrato.riversdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostEndpoints implements RiverServer.Group {

    private static final Map<String, List<String>> RECORDS = new ConcurrentHashMap<>();

    /** Makes the resolver answer name with ip (IPv4 or IPv6 text), or with an alias (CNAME): a name ending in '.'. */
    public static void addRecord(String name, String ip) {
        RECORDS.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>()).add(ip);
    }

    @Override
    public void register(RiverServer server) {
        server.handle("sdkInit/reserveDomain", req -> reserveDomain(server));
        server.handle("resolve", this::resolve);
    }

    private JsonObject reserveDomain(RiverServer server) {
        String host = "127.0.0.1:" + server.port();
        JsonObject inner = new JsonObject();
        inner.addProperty("host", host);
        inner.addProperty("sign", server.sign(host));
        JsonArray innerDomain = new JsonArray();
        innerDomain.add(inner);
        JsonObject data = new JsonObject();
        data.add("innerDomain", innerDomain);
        data.add("domain", new JsonArray());
        return RiverServer.ok(data);
    }

    private JsonObject resolve(RiverServer.Request req) {
        String name = req.param("name") == null ? "" : req.param("name");
        List<String> ips = RECORDS.get(name);
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", ips == null ? 3 : 0);
        JsonObject question = new JsonObject();
        question.addProperty("name", name + ".");
        // Always type 1 (A): a requested type is ignored, whereas the public DNS JSON APIs echo
        // the type asked for.
        question.addProperty("type", 1);
        JsonArray questions = new JsonArray();
        questions.add(question);
        reply.add("Question", questions);
        if (ips != null) {
            JsonArray answers = new JsonArray();
            for (String ip : ips) {
                JsonObject answer = new JsonObject();
                answer.addProperty("name", name + ".");
                // DNS numbering: 28 is AAAA, 5 CNAME, 1 A; unlike a real resolver, every record
                // carries the queried name and all are answered whatever type was asked.
                answer.addProperty("type", ip.contains(":") ? 28 : ip.endsWith(".") ? 5 : 1);
                answer.addProperty("TTL", 300);
                answer.addProperty("data", ip);
                answers.add(answer);
            }
            reply.add("Answer", answers);
        }
        return reply;
    }
}
