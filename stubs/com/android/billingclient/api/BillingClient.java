// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api). It is a small
// local store instead of the Play service: products come from catalogue.json (a class-path
// resource beside this class), and it answers unpaid: a billing flow ends USER_CANCELED with no
// purchase, unless a test has queued a payment with queuePurchaseForTest(), which the next flow
// then spends on the product it launches. Purchases made that way stay owned (and show in
// queryPurchasesAsync) until consumed. Answers reach the listeners on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    private static final Random random = new Random();
    private static JSONArray catalogue;
    /** Purchases owned on this device's store account, oldest first. */
    private static final List<Owned> owned = new ArrayList<>();
    private static int queuedPayments;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private boolean connecting;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** A test's own payment: the next billing flow of any client is paid instead of cancelled. */
    public static synchronized void queuePurchaseForTest() {
        queuedPayments++;
    }

    /** Forgets queued payments and owned purchases, so each test starts with an empty account. */
    public static synchronized void resetStoreForTest() {
        queuedPayments = 0;
        owned.clear();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result;
        synchronized (this) {
            if (ready) {
                result = ok();
            } else if (connecting) {
                result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR,
                        "Client is already in the process of connecting to billing service.");
            } else {
                connecting = true;
                result = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    listener.onBillingSetupFinished(result);
                    return;
                }
                synchronized (BillingClient.this) {
                    connecting = false;
                    ready = true;
                }
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    /**
     * A closed client here may connect again with startConnection; Play Billing's client cannot be
     * reused after endConnection and answers SERVICE_DISCONNECTED instead.
     */
    public synchronized void endConnection() {
        ready = false;
        connecting = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (FeatureType.PRODUCT_DETAILS.equals(feature) || FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return ok();
        }
        // Every feature other than these two is reported unsupported here, including features the
        // Play service does support.
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result = ready ? ok() : disconnected();
        final List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.products) {
                JSONObject entry = findProduct(product.productId, product.productType);
                if (entry != null) {
                    found.add(new ProductDetails(entry));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = ready ? ok() : disconnected();
        final List<SkuDetails> found = new ArrayList<>();
        if (ready) {
            for (String sku : params.skus) {
                JSONObject entry = findProduct(sku, params.type);
                if (entry != null) {
                    found.add(new SkuDetails(entry));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = ready ? ok() : disconnected();
        final List<Purchase> found = new ArrayList<>();
        if (ready) {
            synchronized (BillingClient.class) {
                for (Owned purchase : owned) {
                    if (purchase.type.equals(params.productType)) {
                        found.add(toPurchase(purchase.json));
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, found);
            }
        });
    }

    /**
     * Opens the (absent) purchase screen for the first product of the params. The answer goes to
     * the client's PurchasesUpdatedListener; the returned result only says whether it opened.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            deliverPurchase(disconnected(), null);
            return disconnected();
        }
        String productId;
        String type;
        if (!params.productDetailsParamsList.isEmpty()) {
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            type = details.getProductType();
        } else {
            productId = params.skuDetails.getSku();
            type = params.skuDetails.getType();
        }

        synchronized (BillingClient.class) {
            for (Owned purchase : owned) {
                if (toPurchase(purchase.json).getProducts().contains(productId)) {
                    deliverPurchase(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED,
                            "Item is already owned."), null);
                    return ok();
                }
            }
            if (queuedPayments == 0) {
                deliverPurchase(new BillingResult(BillingResponseCode.USER_CANCELED,
                        "User canceled the purchase."), null);
                return ok();
            }
            queuedPayments--;

            JSONObject json = new JSONObject();
            try {
                json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                        random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
                json.put("packageName", context.getPackageName());
                json.put("productIds", new JSONArray(Collections.singletonList(productId)));
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
                json.put("obfuscatedProfileId", params.obfuscatedProfileId);
                json.put("quantity", 1);
                json.put("acknowledged", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.add(new Owned(type, json));
            deliverPurchase(ok(), Collections.singletonList(toPurchase(json)));
        }
        return ok();
    }

    /**
     * Acknowledging here only sets a flag on the stored purchase; unlike Google Play, a purchase
     * left unacknowledged is never refunded after three days.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else {
            JSONObject json = findOwned(params.purchaseToken, false);
            if (json == null) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            } else {
                try {
                    json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                result = ok();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (findOwned(params.purchaseToken, true) == null) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        } else {
            result = ok();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    private void deliverPurchase(final BillingResult result, final List<Purchase> purchases) {
        // A client built without a listener drops the flow's answer here without any error.
        if (purchasesUpdatedListener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    /** The owned purchase with this token, removed from the account when consuming. */
    private static synchronized JSONObject findOwned(String purchaseToken, boolean consume) {
        for (int i = 0; i < owned.size(); i++) {
            JSONObject json = owned.get(i).json;
            if (json.optString("purchaseToken").equals(purchaseToken)) {
                if (consume) {
                    owned.remove(i);
                }
                return json;
            }
        }
        return null;
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The catalogue entry with this id and type, or null when the store has no such product. */
    private static synchronized JSONObject findProduct(String productId, String type) {
        if (catalogue == null) {
            catalogue = readCatalogue();
        }
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject entry = catalogue.optJSONObject(i);
            if (entry.optString("productId").equals(productId) && entry.optString("type").equals(type)) {
                return entry;
            }
        }
        return null;
    }

    private static JSONArray readCatalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("catalogue.json is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static class Owned {
        final String type;
        final JSONObject json;

        Owned(String type, JSONObject json) {
            this.type = type;
            this.json = json;
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are accepted; this store never makes one. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds without a listener and without enablePendingPurchases; Play Billing's build
         * throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
