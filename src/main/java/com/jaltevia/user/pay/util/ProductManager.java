/*
 * Loads store listings for the game's products. The ids come from the SDK server through
 * ProductIdManager, then their details are fetched from Google Play Billing and returned as
 * SkuDetails beans. requestProductAsync posts to the main thread, where requestProduct refuses to
 * start while a query is running, saves the listener and clears the caches. When ids arrive,
 * processSDKProductIds copies them and connects the shared BillingClient. queryProductsFromGoogle
 * then runs the in-app query and afterwards the subscription query on a single-thread executor,
 * and each query appends to queryList. Each outcome ends in notifySuccess or notifyFailure, which
 * call the saved listener on the main thread and clear isQuerying and mListener.
 */
package com.jaltevia.user.pay.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductManager {

    /**
     * Error code handed to the listener when an exception is caught during the billing steps.
     */
    private static final int SDK_EXCEPTION = -100;
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * requestProduct and both notify methods run on the main looper, so isQuerying is only read
     * and written on that one thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ArrayList<String> productIdList = new ArrayList<>();
    private static final ArrayList<String> subscriptionProductIdList = new ArrayList<>();
    /**
     * Results of the current request. The in-app query fills it first and the subscription query
     * second.
     */
    private static final List<SkuDetails> queryList = new ArrayList<>();
    /**
     * Listener of the running request. It is cleared after being notified, so a later notification
     * only logs.
     */
    private static ProductRequestListener mListener = null;
    private static BillingClient billingClient = null;
    /**
     * True from the start of a request until notifySuccess or notifyFailure has run.
     */
    private static boolean isQuerying = false;
    /**
     * Created lazily in requestProduct and kept for the life of the process. Its single thread
     * runs the in-app and subscription query tasks one at a time.
     */
    private static ExecutorService serialQueue = null;

    public static synchronized void requestProductAsync(final Context context, final ProductRequestListener listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestProduct(context, listener);
            }
        });
    }

    private static void requestProduct(final Context context, ProductRequestListener listener) {
        logger.debug("start query product info.");

        // A call made while a query runs is dropped. Its listener is not stored and is never
        // called, and the running query's listener gets the result.
        if (isQuerying) {
            logger.debug("Querying please wait query result.");
            return;
        }

        isQuerying = true;

        mListener = listener;

        if (serialQueue == null) {
            serialQueue = Executors.newSingleThreadExecutor();
        }

        // Clearing before the id query keeps ids and details from an earlier request out of this
        // one.
        clearCachedData();
        // These callbacks run on ProductIdManager's worker thread, so the billing setup below
        // starts off the main thread.
        ProductIdManager.queryProductId(context, new ProductIdManager.Callback() {
            @Override
            public void onSuccess(List<String> productIdList, List<String> subscriptionProductIdList) {
                processSDKProductIds(context, productIdList, subscriptionProductIdList);
            }

            @Override
            public void onFailure(int code, String message) {
                logger.error("query product id failed: %s, message: %s", code, message);
                notifyFailure(code, message);
            }
        });
    }

    private static void clearCachedData() {
        queryList.clear();
        productIdList.clear();
        subscriptionProductIdList.clear();
    }

    private static void notifyException(Exception e) {
        // getLocalizedMessage can be null, in which case the listener gets code -100 with a null
        // message.
        notifyFailure(SDK_EXCEPTION, e.getLocalizedMessage());
    }

    private static void notifyFailure(final int code, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    logger.warn("query product fail, code: %s, message: %s", code, message);
                    mListener.onFailure(code, message);
                } else {
                    logger.warn("listener is null.");
                }
                // The flags are reset after the callback. A requestProductAsync call made inside
                // the listener is posted, so it runs after this reset and is accepted.
                isQuerying = false;
                mListener = null;
            }

        });
    }

    private static void notifySuccess() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    logger.debug("query product success, %s products: %s", queryList.size(), queryList);
                    // The listener receives queryList itself, not a copy, and clearCachedData
                    // empties it when the next request starts.
                    mListener.onSuccess(queryList);
                } else {
                    logger.warn("listener is null.");
                }
                isQuerying = false;
                mListener = null;
            }
        });

    }

    private static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void processSDKProductIds(final Context context
            , List<String> productIdList
            , List<String> subscriptionProductIdList) {

        logger.debug("process product sdk product id, thread: " + Thread.currentThread().getName());
        if (productIdList != null) {
            logger.debug("query product id from sdk server success: %s in-app products", productIdList.size());
            // Copies the ids, so later changes to ProductIdManager's lists do not reach this
            // class's lists.
            ProductManager.productIdList.addAll(productIdList);
        }

        if (subscriptionProductIdList != null) {
            logger.debug("query product id from sdk server success: %s subscription products", subscriptionProductIdList.size());
            ProductManager.subscriptionProductIdList.addAll(subscriptionProductIdList);
        }


        initializeBillingClientService(context, new BillingClientConnectListener() {
            @Override
            public void onSuccess() {
                // The product queries start only after a successful connection or when the client
                // is already ready.
                queryProductsFromGoogle();
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message);
            }
        });
    }

    private static void initializeBillingClientService(final Context context
            , final BillingClientConnectListener listener) {

        try {
            logger.debug("start initialize BillingClient Service.");
            // The client is built once and reused by later requests; its purchase listener only
            // logs updates.
            if (billingClient == null) {
                PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
                        if (billingResult != null) logger.debug("billingResult: %s", billingResult);
                        if (purchaseList != null) logger.debug("purchaseList: %s", purchaseList.size());
                    }
                };
                billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            }

            // A ready client skips startConnection and goes straight to the queries.
            if (billingClient.isReady()) {
                logger.info("BillingClient is ready.");
                listener.onSuccess();
                return;
            }

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    logger.warn("BillingClient disconnected");
                    // A disconnect is reported to the listener as code -1 through notifyFailure.
                    listener.onFailure(-1,"BillingClient disconnected.");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    logger.debug("billingClient setup finished, code: %s, message: %s",
                            code, billingResult.getDebugMessage());
                    // Any response code other than OK is passed on together with the client's
                    // debug message.
                    if (code == BillingClient.BillingResponseCode.OK) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(code, billingResult.getDebugMessage());
                    }
                }
            });
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
            // Exceptions while building or connecting the client reach the listener as code -100.
            notifyException(e);

        }
    }

    /**
     * Chains the two queries. The in-app callback starts the subscription query, or reports
     * success directly when there are no subscription ids. A failure in either query ends the
     * request.
     */
    private static synchronized void queryProductsFromGoogle() {
        final ProductQueryCallback querySubscriptionProductsCallback = new ProductQueryCallback() {
            @Override
            public void onSuccess() {
                notifySuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message);
            }
        };
        ProductQueryCallback queryInAppCallback = new ProductQueryCallback() {
            @Override
            public void onSuccess() {
                // With ids [np08] and no subscriptions, the request ends here after one billing
                // query. With both lists empty it ends with an empty queryList and no billing
                // query at all.
                if (subscriptionProductIdList.isEmpty()) {
                    logger.debug("not need to request subscription products from google." +
                            "  thread: " + Thread.currentThread().getName());
                    notifySuccess();
                } else {
                    querySubscriptionProductsAsync(querySubscriptionProductsCallback);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyFailure(code, message);
            }
        };

        queryInAppProductsAsync(queryInAppCallback);

    }

    private static synchronized void queryInAppProductsAsync(final ProductQueryCallback callback) {

        if (serialQueue == null) {
            logger.error("serial queue is null.");
            return;
        }
        // submit only queues the task, so this method returns at once and the query runs on the
        // executor thread.
        serialQueue.submit(new Runnable() {
            @Override
            public void run() {
                queryInAppProducts(callback);
            }
        });
    }

    private static synchronized void queryInAppProducts(final ProductQueryCallback callback) {
        logger.info("start query in-app products: %s, thread: %s"
                , productIdList.size(), Thread.currentThread().getName());
        // With no in-app ids there is no billing call, and the chain moves straight on to
        // subscriptions.
        if (productIdList.isEmpty()) {
            callback.onSuccess();
            return;
        }

        // Fall back to the SkuDetails query when product details are not supported.
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            logger.warn("current device doesn't support query product details.");
            queryInAppProductDetailsV4(callback);
        } else {
            // Any response to the feature check other than FEATURE_NOT_SUPPORTED, not only OK,
            // uses the product details query.
            queryInAppProductDetailsV6(callback);
        }

    }

    /**
     * Builds one INAPP entry per id and asks Google for all of them in a single product details
     * call. processQueryProductDetailList turns the results into beans before the callback runs.
     */
    private static void queryInAppProductDetailsV6(final ProductQueryCallback callback) {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : productIdList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP).build();
            productList.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();


        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                try {

                    logger.debug("query product details v6 Result: %s ", billingResult);

                    int code = billingResult.getResponseCode();
                    if (code == BillingClient.BillingResponseCode.OK) {

                        processQueryProductDetailList(productDetailsList);

                        callback.onSuccess();

                    } else {
                        callback.onFailure(code, billingResult.getDebugMessage());
                    }

                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                    // Exceptions from processing or from the callback chain go to the listener as
                    // code -100, not through callback.
                    notifyException(e);
                }

            }
        });

    }

    /**
     * Older listing query, used when product details are not supported. Each returned listing is
     * kept as its original JSON in a bean typed INAPP.
     */
    private static void queryInAppProductDetailsV4(final ProductQueryCallback callback) {

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(productIdList)
                .setType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {

                try {

                    logger.debug("query product details v4 Result: %s ", billingResult);

                    int code = billingResult.getResponseCode();
                    if (code == BillingClient.BillingResponseCode.OK) {

                        if (skuDetailsList != null) {
                            SkuDetails skuDetails;
                            for (com.android.billingclient.api.SkuDetails googleSkuDetails : skuDetailsList) {
                                skuDetails = new SkuDetails(BillingClient.ProductType.INAPP,
                                        googleSkuDetails.getOriginalJson());
                                queryList.add(skuDetails);
                            }
                        } else {
                            // A null list with an OK code still counts as success and leaves
                            // queryList unchanged.
                            logger.warn("com.android.billingclient.api.SkuDetails is null");
                        }
                        callback.onSuccess();
                    } else {
                        callback.onFailure(code, billingResult.getDebugMessage());
                    }


                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                    notifyException(e);
                }
            }
        });
    }

    /**
     * Submitted only from the in-app success callback, so subscription beans are appended to
     * queryList after the in-app ones.
     */
    private static synchronized void querySubscriptionProductsAsync(final ProductQueryCallback callback) {

        if (serialQueue == null) {
            logger.error("serial queue is null.");
            return;
        }
        serialQueue.submit(new Runnable() {
            @Override
            public void run() {
                querySubscriptionProducts(callback);
            }
        });
    }

    private static synchronized void querySubscriptionProducts(final ProductQueryCallback callback) {
        logger.debug("start query subscription products: %s", subscriptionProductIdList.size());
        // Repeats the caller's emptiness test, so an empty list ends in success without a billing
        // call.
        if (subscriptionProductIdList.isEmpty()) {
            callback.onSuccess();
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : subscriptionProductIdList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS).build();
            productList.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                try {

                    // A null result goes straight to notifyFailure with code -1;
                    // callback.onFailure would end in the same call.
                    if (billingResult == null){
                        logger.error("query subscription billingResult is null.");
                        notifyFailure(-1,"query subscription billingResult is null.");
                        return;
                    }

                    logger.debug("query subscription product details Result: %s ", billingResult);

                    int code = billingResult.getResponseCode();
                    if (code == BillingClient.BillingResponseCode.OK) {

                        processQueryProductDetailList(productDetailsList);
                        callback.onSuccess();

                    } else {
                        callback.onFailure(code, billingResult.getDebugMessage());
                    }

                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                    notifyException(e);

                }
            }

        });

    }

    /**
     * Converts product details into beans and appends them to queryList. A null list or a null
     * entry adds nothing.
     */
    private static void processQueryProductDetailList(List<ProductDetails> productDetailsList) {
        if (productDetailsList == null) {
            logger.error("productDetailsList is null");
            return;
        }
        logger.debug("Google returned %s products.", productDetailsList.size());
        long priceAmount;
        String priceFormatted;
        String priceCurrencyCode;
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails == null) continue;

            // Reset for each product so that one item's price never carries over to the next.
            priceAmount = 0L;
            priceFormatted = "";
            priceCurrencyCode = "";
            // Only products with one-time offer details get a price. Others are still added, with
            // 0 micros and an empty price text and currency.
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                // The amount is in micros: a price of 1.99 arrives as 1990000.
                priceAmount = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                priceFormatted = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }

            SkuDetails skuDetails = new SkuDetails(productDetails.getProductType(),
                    productDetails.getProductId(),
                    priceAmount,
                    priceFormatted,
                    priceCurrencyCode);

            queryList.add(skuDetails);
        }
    }

    /**
     * Result of one internal step. Each implementation here forwards a failure to notifyFailure.
     */
    private interface ProductQueryCallback {
        void onSuccess();

        void onFailure(int code, String message);
    }

    private interface BillingClientConnectListener {
        void onSuccess();

        void onFailure(int code, String message);
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface ProductRequestListener {
        void onSuccess(List<SkuDetails> skuDetailsList);

        void onFailure(int code, String message);
    }
}
