// Stand-in for the publisher's Google Play payment service (part of the River SDK server
// stand-in): google_play/submit takes a purchase with its game order. It checks the sign, the
// user's login token, and the purchase data against the order (same product, bought for this
// user, its token), and refuses a purchase token or game order (cpOrderId) it has taken before.
// Accepted orders are kept while it runs.
package com.lanrato.riversdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayEndpoints implements RiverServer.Group {

    public static final int BAD_PURCHASE = 40010;
    public static final int DUPLICATE = 40011;

    /** Accepted orders by purchase token: the fields sent. */
    public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> CP_ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrder = new AtomicLong(1);

    @Override
    public void register(RiverServer server) {
        server.handle("google_play/submit", req -> submit(server, req));
    }

    private synchronized JsonObject submit(RiverServer server, RiverServer.Request req) {
        String productId = req.param("productId");
        String cpOrderId = req.param("cpOrderId");
        String purchaseToken = req.param("purchaseToken");
        JsonObject refused = AccountEndpoints.checkRequest(server, req, req.param("uid"), cpOrderId, productId,
                purchaseToken, req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        UserStore.User user = AccountEndpoints.loggedIn(server, req);
        if (user == null) {
            return RiverServer.fail(AccountEndpoints.BAD_TOKEN, "login token invalid");
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(String.valueOf(req.param("purchaseData"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return RiverServer.fail(BAD_PURCHASE, "purchase data unreadable");
        }
        JsonArray products = purchase.has("productIds") ? purchase.getAsJsonArray("productIds") : new JsonArray();
        boolean sameProduct = productId != null && products.contains(new JsonPrimitive(productId));
        boolean sameToken = purchaseToken != null && purchaseToken.equals(text(purchase, "purchaseToken"));
        boolean sameUser = user.uid.equals(text(purchase, "obfuscatedAccountId"));
        if (!sameProduct || !sameToken || !sameUser || cpOrderId == null || cpOrderId.isEmpty()) {
            return RiverServer.fail(BAD_PURCHASE, "purchase does not match the order");
        }
        if (ORDERS.containsKey(purchaseToken) || CP_ORDERS.containsKey(cpOrderId)) {
            return RiverServer.fail(DUPLICATE, "order already submitted");
        }
        ORDERS.put(purchaseToken, req.params);
        String orderId = "R" + System.currentTimeMillis() / 1000 + nextOrder.getAndIncrement();
        CP_ORDERS.put(cpOrderId, orderId);

        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("cpOrderId", cpOrderId);
        data.addProperty("productId", productId);
        data.addProperty("money", req.param("tagMoney"));
        return RiverServer.ok(data);
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
