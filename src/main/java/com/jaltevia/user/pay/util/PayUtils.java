/*
 * Loads the game's product catalog and prices from Google Play Billing, and finds owned purchases
 * that still need to be reported to the SDK server and consumed. Product ids come from the SDK
 * server first; in-app details are queried, then subscription details, and the results are merged
 * into the KarmaSDK price list. Each stage is a GPTaskRunnable kept in a static field:
 * execRunnable runs it at once when the BillingClient is connected, or starts a connection whose
 * setup callback looks up and reruns whichever stored runnables are still pending. The unconsumed
 * check and the pre-registration check query owned purchases, send analytics funnel events, post
 * orders to the server and consume them after a successful post. All coordination goes through
 * static flags shared by the caller thread, worker threads and billing callbacks.
 */
package com.jaltevia.user.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.util.GPTaskRunnable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
    static final ILogger logger = LogFactory.getLogger();
    /**
     * Last context handed in; the retry paths reconnect with this value rather than with a context
     * of their own.
     */
    private static Context mContext = null;

    /**
     * Single shared client, built lazily by initializeBillingClientService and set back to null by
     * dispose, after which the next connect builds a new one.
     */
    static BillingClient billingClient = null;
    /**
     * Set when a catalog load starts and cleared only in handleGooglePriceList. It blocks a second
     * load, and the setup callback reruns the catalog runnables only while it is set.
     */
    private static boolean isQuerying = false; //是否在查询

    /**
     * Set once the in-app stage has ended, whether by success, by a non-retryable error or by
     * having no ids.
     */
    static boolean isQueryInAppFinished = false;
    /**
     * Set while an in-app query is in flight and cleared in its billing callback, so a reconnect
     * does not start a second copy of the same query.
     */
    static boolean isQueryInAppRunnableWorking = false;
    /**
     * Kept in a field rather than passed along, because the connection setup callback reruns it
     * from here after a reconnect. Nulled when the stage finishes.
     */
    private static GPTaskRunnable queryInAppRunnable = null;

    /**
     * Subscription counterpart of the in-app finished flag. It is only set after the in-app stage
     * has chained into the subscription stage.
     */
    static boolean isQuerySubscriptionFinished = false;
    static boolean isQuerySubscriptionRunnableWorking = false;
    private static GPTaskRunnable querySubscriptionRunnable = null;

    /**
     * Set only by a setup result of OK and cleared on disconnect or on a retryable setup error;
     * execRunnable needs it together with isReady before running a task directly.
     */
    private static boolean isConnectSuccess = false; //是否连接成功

    /**
     * Stays false until the unconsumed-purchase check has dispatched its queries, or until
     * setCheckUnconsumeDisable or a fatal setup error sets it; while false, disconnects trigger a
     * reconnect.
     */
    static boolean isCheckUnconsumedFinish = false;
    /**
     * Set by onResume before the pre-registration check starts; while true, execRunnable does not
     * halt and setup reruns the pre-registration runnable.
     */
    static boolean isQueryPreRegistering = false;
    private static GPTaskRunnable checkConsumeRunnable = null;
    private static GPTaskRunnable queryPreRegisterRunnable = null;

    /**
     * Filled by the SDK server callback with ids to query as in-app products. Ids are appended,
     * never cleared.
     */
    private static final ArrayList<String> productIdList = new ArrayList<>();
    private static final ArrayList<String> subscriptionProductIdList = new ArrayList<>();
    /**
     * Accumulates converted product details across both stages: the in-app success path of the
     * newer API clears it first and the subscription stage appends, so it ends holding both kinds
     * for the merge.
     */
    private static final List<SkuDetails> queryList = new ArrayList<>();

    /**
     * Public entry point for loading prices. A call returns at once if both stages have already
     * finished or a load is already running, so repeated calls are harmless.
     */
    public static void initInAppEnvironment(final Context context) {
        try {
            logger.info("start query product info: v6.0.1");
            if (isQueryInAppFinished && isQuerySubscriptionFinished) {
                logger.debug("already finished");
                return;
            }

            if (isQuerying) {
                logger.debug("wait for result");
                return;
            }

            isQuerying = true;
            mContext = context;
            // Only fetches the id lists here; the billing connection is started later, when the
            // first query stage goes through execRunnable.
            queryProductIdFromSDKServer(mContext);
        } catch (Exception exception) {
            logger.error("occur exception: %s", exception);
        }
    }

    private static void queryProductIdFromSDKServer(final Context context) {
        logger.debug("start query product id from sdk server");
        ProductIdManager.queryProductId(context, new ProductIdManager.Callback() {
            @Override
            public void onSuccess(List<String> productIds, List<String> subProductIds) {
                // The two lists are extended in place, and the sum of their sizes decides whether
                // any Play query is needed at all.
                productIdList.addAll(productIds);
                subscriptionProductIdList.addAll(subProductIds);

                //if no products, consider query done
                if (productIds.size() + subProductIds.size() == 0) {
                    isQueryInAppFinished = true;
                    isQuerySubscriptionFinished = true;
                } else {
                    startInAppQuery();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                logger.error("query product id failed: %s, message: %s", code, message);
            }
        });
    }

    /**
     * 实例化初始化与谷歌服务连接
     */
    private static void initializeBillingClientService(final Context context) {
        logger.debug("start initialize BillingClient");
        try {
            mContext = context;
            // With a null context nothing is built, so a pending stage waits until a later call
            // supplies one.
            if (context == null) {
                return;
            }

            if (billingClient == null) {
                /*
                 * setListener 这个类起着不可忽略的作用。
                 *  该类中的一个方法onPurchasesUpdated()。
                 *  当有需要确认已完成的商品购买时，
                 * Google Play 将通过PurchasesUpdatedListener通知您的应用。 确认订单过程
                 * */
                PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        if (null != billingResult) {
                            logger.debug("billingResult: %s", billingResult);
                        }

                        if (null != list) {
                            logger.debug("purchaseList: %s", list.size());
                        }
                    }
                };
                billingClient = BillingClient.newBuilder(context)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases() // 必须要加这句，否则报错
                        .build();
            }

            // A ready client returns early without rerunning pending runnables; in that case
            // execRunnable is responsible for running the task directly.
            if (billingClient.isReady()) {
                logger.warn("BillingClient is ready.");
                return;
            }

            // 启动与Google服务的连接
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    logger.warn("BillingClient disconnected");
                    isConnectSuccess = false;
                    // Reconnects only while at least one task is unfinished: the unconsumed check,
                    // either catalog stage, or a running pre-registration check. Once everything
                    // is done a disconnect is left alone.
                    if (!isCheckUnconsumedFinish || !isQueryInAppFinished || !isQuerySubscriptionFinished || isQueryPreRegistering) {
                        initializeBillingClientService(context);
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult == null) {
                        return;
                    }

                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        isConnectSuccess = true;
                        logger.debug("setup connect success");

                        // The in-app query reruns only if its stage is open, a catalog load is
                        // active, a runnable is stored and no query is already in flight, which
                        // stops duplicates when setup fires more than once.
                        if (!isQueryInAppFinished &&
                                isQuerying &&
                                queryInAppRunnable != null &&
                                !isQueryInAppRunnableWorking) {
                            logger.debug("run queryInAppRunnable");
                            queryInAppRunnable.run();
                        }

                        if (!isQuerySubscriptionFinished &&
                                isQuerying &&
                                querySubscriptionRunnable != null &&
                                !isQuerySubscriptionRunnableWorking) {
                            logger.debug("run querySubscriptionRunnable");
                            querySubscriptionRunnable.run();
                        }

                        // The unconsumed check has no working flag; it is rerun whenever its stage
                        // is open and its runnable has been created by checkUnConsumeItems.
                        if (!isCheckUnconsumedFinish &&
                                checkConsumeRunnable != null) {
                            logger.debug("run checkConsumeRunnable");
                            checkConsumeRunnable.run();
                        }

                        if (isQueryPreRegistering &&
                                queryPreRegisterRunnable != null) {
                            queryPreRegisterRunnable.run();
                            logger.debug("run queryPreRegisterRunnable");
                        }
                    } else {
                        //可重试的错误码：-1 -2 -3
                        if (isRetryCode(responseCode)) {
                            isConnectSuccess = false;
                            logger.error("setup connect error: %s, start retry", responseCode);
                            initializeBillingClientService(mContext);
                        } else {
                            logger.error("setup connect error: %s, message: %s", responseCode, billingResult.getDebugMessage());
                            // A setup error saying a connection is already in progress is ignored,
                            // because that other attempt will deliver its own setup result.
                            if ("Client is already in the process of connecting to billing service.".equals(billingResult.getDebugMessage())) {
                                logger.info("谷歌正在初始化，等待结果即可");
                            } else {
                                // Any other error ends every task: with these four flags set,
                                // execRunnable halts and disconnects stop reconnecting. The
                                // catalog stays whatever it was, and isQuerying is not reset here.
                                isQueryInAppFinished = true;
                                isQuerySubscriptionFinished = true;
                                isCheckUnconsumedFinish = true;
                                isQueryPreRegistering = false;
                            }
                        }
                    }
                }
            });
        } catch (Exception exception) {
            logger.error("occur exception: %s", exception);
        }
    }

    /**
     * Runs a stored task or arranges for it to run. When the client is missing, not ready or not
     * marked connected, it only connects; the task itself runs later from onBillingSetupFinished,
     * which finds it through the static fields. Callers therefore must store the runnable in its
     * field before calling this.
     */
    private static void execRunnable(final GPTaskRunnable runnable) {
        // Halts only when both catalog stages and the unconsumed check are done and no
        // pre-registration check is running; otherwise every call may trigger a connect.
        boolean isHalt = isQueryInAppFinished && isQuerySubscriptionFinished && isCheckUnconsumedFinish && !isQueryPreRegistering;
        if (isHalt) {
            return;
        }

        if (billingClient == null || !billingClient.isReady() || !isConnectSuccess) {
            logger.debug("start initialize BillingClient");
            initializeBillingClientService(mContext);
        } else {
            runnable.run();
        }
    }

    /**
     * Creates the in-app stage runnable and assigns it to the field before execRunnable, so that a
     * connection started by execRunnable can find and run it from the setup callback.
     */
    private static synchronized void startInAppQuery() {
        queryInAppRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                if (isQueryInAppFinished) {
                    logger.debug("already finished");
                    return;
                }
                if (isQueryInAppRunnableWorking) {
                    logger.debug("wait for result");
                    return;
                }
                // Set before the worker thread starts and cleared in the billing response
                // callback, so this guard covers the whole round trip to Play.
                isQueryInAppRunnableWorking = true;

                // The query runs on a new thread; its completion comes later through the billing
                // callback, not when this thread ends.
                new Thread() {
                    public void run() {
                        try {
                            queryInAppProductDetails();
                        } catch (Exception exception) {
                            logger.error("occur exception: %s", exception);
                        }
                    }
                }.start();
            }
        };
        execRunnable(queryInAppRunnable);
    }

    /**
     * Picks between the product-details API and the older sku-details API based on a feature
     * check, after handling the no-client and no-id cases.
     */
    static void queryInAppProductDetails() {
        logger.info("start query %s in-app products", productIdList.size());
        if (billingClient == null) {
            logger.error("billingClient is null");
            return;
        }

        // With no in-app ids the stage ends at once and, via finishInAppQuery, chains straight
        // into the subscription stage.
        if (productIdList.isEmpty()) {
            finishInAppQuery();
            return;
        }

        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        // Only an explicit FEATURE_NOT_SUPPORTED selects the older API; any other code, including
        // other errors, goes to the product-details path.
        boolean queryProductDetailAvailable = billingResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
        if (!queryProductDetailAvailable) {
            logger.warn("current device doesn't support query product details.");
            queryInAppProductDetailsV4();
            return;
        }

        queryInAppProductDetailsV6();
    }

    /**
     * Sends one request with one INAPP product entry per id in productIdList.
     */
    private static void queryInAppProductDetailsV6() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIdList) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            productList.add(product);
        }

        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                try {
                    logger.debug("billingResult: %s ", billingResult);
                    // Cleared before the result is examined, so that after a retryable error the
                    // reconnect's setup callback is allowed to run the stored runnable again.
                    isQueryInAppRunnableWorking = false;

                    int responseCode = billingResult.getResponseCode();
                    // A response code of 0 is OK. Results replace anything already in queryList
                    // (clearFirst is true) and the stage ends, moving on to subscriptions.
                    if (responseCode == 0) {
                        handleQueryProductDetailResponse(productDetailsList, true);
                        finishInAppQuery();
                    } else if (isRetryCode(responseCode)) {
                        logger.info("start retry");
                        initializeBillingClientService(mContext);
                    } else {
                        // Other errors still end the stage, with nothing added, so the chain
                        // continues to the subscription query and the final merge.
                        finishInAppQuery();
                    }
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        });
    }

    /**
     * Older API path, used when product details are not supported. It queries the same id list as
     * INAPP skus in one request.
     */
    private static void queryInAppProductDetailsV4() {
        SkuDetailsParams skuDetailsParams = SkuDetailsParams
                .newBuilder()
                .setSkusList(productIdList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.SkuDetails> skuList) {
                try {
                    logger.debug("billingResult: %s", billingResult);
                    isQueryInAppRunnableWorking = false;

                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == 0) {
                        if (skuList != null) {
                            for (com.android.billingclient.api.SkuDetails detail : skuList) {
                                // The Play sku's original JSON is wrapped in the app's own
                                // SkuDetails bean. Unlike the newer path, queryList is not cleared
                                // before these entries are added.
                                com.jaltevia.bean.SkuDetails skuDetail = new com.jaltevia.bean.SkuDetails(BillingClient.SkuType.INAPP, detail.getOriginalJson());
                                queryList.add(skuDetail);
                            }
                        } else {
                            logger.warn("com.android.billingclient.api.SkuDetails is null");
                        }
                        finishInAppQuery();
                    } else if (isRetryCode(responseCode)) {
                        logger.info("start retry");
                        initializeBillingClientService(mContext);
                    } else {
                        finishInAppQuery();
                    }
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        });
    }

    /**
     * Ends the in-app stage whatever its outcome and immediately starts the subscription stage, so
     * the subscription query always follows the in-app one.
     */
    private static void finishInAppQuery() {
        queryInAppRunnable = null;
        isQueryInAppFinished = true;
        startSubscriptionQuery();
    }

    /**
     * Same pattern as startInAppQuery for subscriptions: the runnable is stored first, then handed
     * to execRunnable, and guarded by its own finished and working flags.
     */
    private static synchronized void startSubscriptionQuery() {
        logger.info("start query %s subscription products", subscriptionProductIdList.size());
        querySubscriptionRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                if (PayUtils.isQuerySubscriptionFinished) {
                    logger.debug("already finished");
                    return;
                }

                if (PayUtils.isQuerySubscriptionRunnableWorking) {
                    logger.debug("wait for result");
                    return;
                }
                PayUtils.isQuerySubscriptionRunnableWorking = true;

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Returning here leaves the working flag set, so the setup callback
                            // will not rerun this runnable.
                            if (PayUtils.billingClient == null) {
                                return;
                            }

                            querySubscriptionProductDetail();
                        } catch (Exception exception) {
                            logger.error("occur exception: %s", exception);
                        }
                    }
                }.start();
            }
        };
        execRunnable(querySubscriptionRunnable);
    }

    /**
     * Queries all subscription ids as SUBS products in one request. There is no fallback to the
     * older API for subscriptions.
     */
    static void querySubscriptionProductDetail() {
        logger.debug("do query %s subscription products", subscriptionProductIdList.size());
        if (subscriptionProductIdList.isEmpty()) {
            finishSubscriptionQuery();
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : subscriptionProductIdList) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            productList.add(product);
        }

        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult == null) {
                    logger.error("billingResult is null");
                    return;
                }
                logger.debug("billingResult: %s", billingResult);
                isQuerySubscriptionRunnableWorking = false;

                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    // clearFirst is false so subscription entries are appended after the in-app
                    // entries already in queryList.
                    handleQueryProductDetailResponse(productDetailsList, false);
                    finishSubscriptionQuery();
                } else if (isRetryCode(responseCode)) {
                    logger.debug("start retry");
                    // The stage stays open so the setup callback can rerun the stored subscription
                    // runnable after reconnecting.
                    initializeBillingClientService(mContext);
                } else {
                    finishSubscriptionQuery();
                }
            }
        });
    }

    /**
     * Ends the subscription stage and merges everything collected into the shared price list.
     */
    private static void finishSubscriptionQuery() {
        querySubscriptionRunnable = null;
        isQuerySubscriptionFinished = true;
        handleGooglePriceList();
    }

    /**
     * Converts each non-null product into the app's SkuDetails bean and adds it to queryList; a
     * null list adds nothing and leaves queryList as it was, even when clearFirst is true.
     */
    private static void handleQueryProductDetailResponse(List<ProductDetails> productDetailsList, boolean clearFirst) {
        if (productDetailsList == null) {
            logger.error("productDetailsList is null");
            return;
        }

        if (clearFirst) {
            queryList.clear();
        }

        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails == null) {
                continue;
            }

            logger.debug("product details: %s", productDetails);
            long microAmount = 0;
            String price = "";
            String currency = "";
            // Price fields come only from the one-time offer, so products without one, such as
            // subscriptions, get 0 micros and empty price and currency. For an offer of 1990000
            // micros formatted as "$1.99" in "USD", the bean gets (type, id, 1990000, "$1.99",
            // "USD").
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                microAmount = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }

            SkuDetails skuDetails = new SkuDetails(productDetails.getProductType(), productDetails.getProductId(), microAmount, price, currency);
            logger.debug("sku details: %s", skuDetails);
            queryList.add(skuDetails);
        }
    }

    /**
     * Clears the in-progress flags, then merges queryList into the KarmaSDK price list.
     * Synchronized so two merges cannot interleave on the shared list.
     */
    private static synchronized void handleGooglePriceList() {
        try {
            isQuerying = false;
            isQueryInAppRunnableWorking = false;
            isQuerySubscriptionRunnableWorking = false;

            // An empty price list just takes every entry as is.
            if (KarmaSDK.getInstance().getGooglePriceList().size() == 0) {
                for (SkuDetails skuDetail : queryList) {
                    KarmaSDK.getInstance().getGooglePriceList().add(skuDetail);
                }
            } else {
                //去数据重复
                for (SkuDetails skuDetail : queryList) {
                    boolean exist = false;
                    List<SkuDetails> googlePriceList = KarmaSDK.getInstance().getGooglePriceList();
                    for (SkuDetails skuDetail1 : googlePriceList) {
                        if (skuDetail1 != null && skuDetail.getSku().equals(skuDetail1.getSku())) {
                            googlePriceList.remove(skuDetail1);
                            googlePriceList.add(skuDetail);
                            exist = true;
                            // Breaking right after remove and add stops the for-each from
                            // continuing over a list it has just changed.
                            break;
                        }
                    }
                    if (!exist) {
                        googlePriceList.add(skuDetail);
                    }
                }
            }
            isQueryInAppFinished = true;
            isQuerySubscriptionFinished = true;
            logger.debug("finished query all the product list: %s", KarmaSDK.getInstance().getGooglePriceList().size());
        } catch (Exception exception) {
            logger.error("occur exception: %s", exception);
        }
    }

    /**
     * 校验未消耗，登录成功
     */
    public static void checkUnConsumeItems(final Context context) {
        logger.info("start check unconsumed items");
        if (checkConsumeRunnable == null) {
            checkConsumeRunnable = new GPTaskRunnable() {
                @Override
                public void run() {
                    new Thread() {
                        public void run() {
                            try {
                                // Returning here leaves the check unfinished, so the next
                                // successful setup callback runs it again.
                                if (billingClient == null || !billingClient.isReady()) {
                                    return;
                                }

                                /*
                                  使用BillingClient的QueryPurchase，使用当前等待处理或尚未确认的所有订阅、一次性产品和待处理购买交易的列表。
                                  这些函数返回 Purchase缓存在设备本地的对象  ,这样可以快速、可靠地访问用户的购买列表。每个订阅、一次性产品和待处理的购买都有单独的查询
                                 */
                                logger.debug("开始排查登录未消耗，预注册奖励列表：%s", GameHelp.getGPPreRegistGoodList().toString());
                                consumeInAppPurchaseIfNeeded();
                                consumeSubscriptionPurchaseIfNeeded();
                                isCheckUnconsumedFinish = true;
                            } catch (Exception e) {
                                // An exception also ends the check, so a failure here does not
                                // make disconnects reconnect indefinitely.
                                isCheckUnconsumedFinish = true;
                                logger.error("occur exception: %s", e);
                            }
                        }
                    }.start();
                }
            };
        }

        execRunnable(checkConsumeRunnable);
    }

    /**
     * Queries owned in-app purchases. Each non-null purchase is sent to the analytics funnel and
     * then to the SDK server, where a successful report consumes it; when none are found, the
     * local in-app order cache is cleared instead.
     */
    static void consumeInAppPurchaseIfNeeded() {
        if (billingClient == null) {
            logger.error("billingClient is null");
            return;
        }

        logger.info("start consume in-app purchase if needed");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                if (purchaseList == null) {
                    logger.error("purchaseList is null");
                    return;
                }
                logger.info("found unconsumed one-time purchases: %s", purchaseList.size());

                final List<Purchase> purchaseRequestList = new ArrayList<>();
                boolean addState = false;
                for (Purchase purchase : purchaseList) {
                    if (purchase != null) {
                        purchaseRequestList.add(purchase);
                        addState = true;
                    }
                }

                // addState only records whether any non-null purchase was collected, which is the
                // same as the collected list being non-empty.
                if (addState) {
                    for (int i = 0; i < purchaseRequestList.size(); i++) {
                        Purchase purchase = purchaseRequestList.get(i);
                        uploadNoInfoOrderToBigData(purchase);
                        uploadKarmaServer(purchase);
                    }
                } else {
                    deleteCachedData();
                }
            }
        });
    }

    /**
     * Queries owned subscriptions when the device supports them, acknowledges any not yet
     * acknowledged, and reports only those whose local order record is not already marked
     * uploaded.
     */
    static void consumeSubscriptionPurchaseIfNeeded() {
        if (billingClient == null) {
            return;
        }

        BillingResult featureSupportedResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (featureSupportedResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logger.error("no support subscription feature.");
            return;
        }
        logger.info("start consume subscription purchase if needed.");
        QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                if(billingResult == null || purchaseList == null){
                    logger.error("billingResult or purchaseList is null");
                    return;
                }

                logger.debug("found active subscription: %s", purchaseList.size());
                final List<Purchase> purchaseRequestList = new ArrayList<>();
                boolean addState = false;
                for (Purchase purchase : purchaseList) {
                    if (purchase != null) {
                        // Acknowledgement is sent before the upload checks, so it also happens for
                        // subscriptions that are skipped below; it is asynchronous and its result
                        // is only logged.
                        if (!purchase.isAcknowledged()) {
                            acknowledge(purchase);
                        }

                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        if (accountIdentifiers == null) {
                            return;
                        }

                        String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
                        if (null == obfuscatedAccountId) {
                            return;
                        }
                        logger.debug("谷歌返回Acc信息：%s", obfuscatedAccountId);
                        //存在未check防止多次上报：
                        String[] profileIdArray = obfuscatedAccountId.replaceFirst("#", "HisokaIsABigGod").split("HisokaIsABigGod");
                        if (profileIdArray.length != 2) {
                            continue;
                        }
                        // The part after the first "#" is used as the key of the local pay info
                        // record.
                        String payInfoId = profileIdArray[1];
                        Context context = KarmaSDK.getInstance().getContext();
                        // With no SDK context the purchase is neither looked up nor added to the
                        // upload list.
                        if (context != null) {
                            UserOrder userOrder = KarmaSDK.getInstance().getDatabase(context).getPayInfo(payInfoId);
                            // An upload result of "1" on the local record means the order was
                            // already reported, so the purchase is not sent again.
                            if (userOrder != null && userOrder.getUploadResult().equals("1")) {
                                logger.debug("登录后查询未确认购买记录，已上报成功不需处理: %s", payInfoId);
                                continue;
                            }
                            purchaseRequestList.add(purchase);
                            addState = true;
                        }
                    }
                }

                if (addState) {
                    for (int i = 0; i < purchaseRequestList.size(); i++) {
                        Purchase purchase = purchaseRequestList.get(i);
                        uploadNoInfoOrderToBigData(purchase);
                        uploadKarmaServer(purchase);
                    }
                }
            }
        });
    }


    /**
     * Sends an asynchronous acknowledgement for the purchase token; the result is only logged and
     * there is no retry. Does nothing when the client is null.
     */
    private static void acknowledge(Purchase purchase) {
        try {
            if (billingClient != null) {
                logger.info("start acknowledge: %s", purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                logger.debug("billingResult: %s", billingResult);
                            }
                        };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } catch (Exception exception) {
            logger.error("occur exception: %s", exception);
        }
    }

    //确认消耗
    public static void consume(Purchase purchase) {
        try {
            if (billingClient != null) {
                logger.info("start consume: %s", purchase.toString());
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        logger.debug("consume result: %s, token: %s", billingResult, purchaseToken);
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    public static void queryItemsInfo() {

    }

    /**
     * Marks the unconsumed check as finished without running it, so execRunnable can halt and
     * setup will not run the check runnable.
     */
    public static void setCheckUnconsumeDisable() {
        logger.debug("禁用登录后查询未消耗");
        isCheckUnconsumedFinish = true;
    }

    /**
     * Ends the connection if it is ready and drops the client. The stage flags are left untouched,
     * so stages already finished will not run again against a new client.
     */
    public static void dispose() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
            logger.debug("PayUtils 谷歌服务释放完毕");
        }
    }

    /**
     * Starts the pre-registration reward check when login has succeeded and pre-register goods are
     * configured. It runs only after both catalog stages and the unconsumed check are done and no
     * earlier pre-registration check is still running.
     */
    public static void onResume() {
        logger.info("onResume");
        if (!KarmaSDK.getInstance().isCheckLoginSuc()) {
            return;
        }

        if (GameHelp.getGPPreRegistGoodList().size() == 0) {
            return;
        }

        // Any open stage or a missing client skips the check for this resume; it is tried again on
        // a later resume.
        boolean isHalt = (billingClient == null || !isQueryInAppFinished || !isQuerySubscriptionFinished || !isCheckUnconsumedFinish || isQueryPreRegistering);
        if (isHalt) {
            logger.debug("onResume预注册检测:谷歌服务未初始化");
            return;
        }

        logger.debug("onResume预注册检测:开始服务");
        isQueryPreRegistering = true;
        startQueryPreRegistered();
    }

    /**
     * Creates the pre-registration runnable and passes it to execRunnable. On a worker thread it
     * queries owned in-app purchases and reports each one whose product ids include a configured
     * pre-register good.
     */
    private static void startQueryPreRegistered() {
        queryPreRegisterRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (billingClient == null || !billingClient.isReady()) {
                                return;
                            }

                            logger.debug("开始查询预注册奖励列表：%s", GameHelp.getGPPreRegistGoodList().toString());
                            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                                    if (purchaseList == null) {
                                        return;
                                    }
                                    logger.debug("PreRegistered 登录后查询未消耗购买记录: %s", purchaseList.size());
                                    List<Purchase> purchaseRequestList = new ArrayList<>();
                                    for (Purchase purchase : purchaseList) {
                                        if (purchase != null) {
                                            purchaseRequestList.add(purchase);
                                        }
                                    }

                                    if (!purchaseRequestList.isEmpty()) {
                                        for (int j = 0; j < purchaseRequestList.size(); j++) {
                                            Purchase purchase = purchaseRequestList.get(j);
                                            // Each matching product id triggers its own upload, so
                                            // a purchase covering two configured goods is reported
                                            // twice.
                                            for (String productId : purchase.getProducts()) {
                                                if (GameHelp.getGPPreRegistGoodList().contains(productId)) {
                                                    uploadPreRegisteredEvent(purchase);
                                                }
                                            }
                                        }
                                    } else {
                                        // With no owned in-app purchases, the local in-app order
                                        // cache is cleared, as in the unconsumed check.
                                        deleteCachedData();
                                    }
                                }
                            });
                            isQueryPreRegistering = false;
                        } catch (Exception e) {
                            isQueryPreRegistering = false;
                            logger.error("occur exception: %s", e);
                        }
                    }
                }.start();
            }
        };
        execRunnable(queryPreRegisterRunnable);
    }

    //清空应用内支付所有订单
    static void deleteCachedData() {
        Context context = KarmaSDK.getInstance().getContext();
        if (context != null) {
            logger.debug("清空应用内支付所有订单: %s", "inapp");
            KarmaSDK.getInstance().getDatabase(context).deletePayInfo("inapp");
        }
    }

    public static void uploadNoInfoOrderToBigData(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        try {
            Context context = KarmaSDK.getInstance().getContext();
            if (context == null) {
                return;
            }

            if (isPreRegisteredProduct(purchase)) {
                return;
            }

            String originalAllInfo = purchase.getOriginalJson();
            JSONObject jsonObject = new JSONObject(originalAllInfo);
            String purchaseState = jsonObject.optString("purchaseState", "");
            // Only a purchaseState of "0" in the purchase's original JSON is reported; any other
            // value, or a missing field, which reads as "", returns silently.
            if (!purchaseState.equals("0")) {
                return;
            }

            String developerPayload = purchase.getDeveloperPayload();
            // A non-empty developer payload marks the older order format; it is parsed as JSON
            // holding userId, payId, transId and cpPayload.
            boolean isPayVersion2 = developerPayload != null && !TextUtils.isEmpty(developerPayload);
            if (isPayVersion2) {
                //上报v2版本
                logger.debug("当前订单为v2版本订单, developer payload: " + developerPayload);
                JSONObject payload = new JSONObject(developerPayload);
                String userId = payload.optString("userId");
                String payId = payload.optString("payId");
                String transId = payload.optString("transId");
                // With no transId in the payload, one is made from the purchase time formatted as
                // yyyyMMddHHmmss followed by the userId. For example, the 14-digit time string
                // followed by "42" for user 42.
                if (TextUtils.isEmpty(transId)) {
                    long purchaseTime = purchase.getPurchaseTime();
                    transId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", purchaseTime) + userId;
                }
                String cpPayload = payload.optString("cpPayload");
                // cpPayload must itself be JSON carrying productSn; if it does not parse, the
                // exception is caught below and no event is sent.
                String productSn = new JSONObject(cpPayload).optString("productSn");

                PayEventBean payEventBean = createPayEventBean(purchase, payId, transId, productSn);
                GameUtils.uploadPayPunnel(
                        context,
                        "sdk_pay_handleCallback",
                        "330004",
                        "SdkPayFunnel",
                        new Gson().toJson(payEventBean)
                );
            } else {
                //上报v3版本
                logger.debug("uploadNoInfoOrderToBigData当前订单为v3版本订单");
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if (accountIdentifiers == null) {
                    return;
                }
                logger.debug("account identifiers: " + accountIdentifiers);
                String accountId = CompoundObfuscateAccount.parser
                        .setObfuscatedAccountId(accountIdentifiers.getObfuscatedAccountId())
                        .parse()
                        .getUserId();
                if (accountId == null || accountId.isEmpty()) {
                    logger.error("obfuscated account id is null.");
                    return;
                } else {
                    logger.debug("obfuscated account id: " + accountId);
                }


                String profileId = accountIdentifiers.getObfuscatedProfileId();
                if (profileId != null) {
                    logger.debug("obfuscated profile id: " + profileId);
                    // The profile id is split at its first "#" the same way as in the subscription
                    // check; the second part names the local order record.
                    String[] profileIdArray = profileId.replaceFirst("#", "HisokaIsABigGod").split("HisokaIsABigGod");
                    if (profileIdArray.length != 2) {
                        logger.warn("invalid profileId format");
                        // Fallback when the profile id has no usable "#": an order JSON is read
                        // from "KarmaGPV3Pay", keyed by the text of the product list, e.g.
                        // "[gem_100]" for one product or "[a, b]" for two.
                        String googleObject = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                        logger.debug("uploadNoInfoOrderToBigData，官方正式：%s", googleObject);
                        if (!TextUtils.isEmpty(googleObject)) {
                            UserOrder userOrder = new Gson().fromJson(googleObject, UserOrder.class);
                            PayEventBean payEventBean = createPayEventBean(purchase, userOrder, accountId);
                            GameUtils.uploadPayPunnel(
                                    context,
                                    "sdk_pay_handleCallback",
                                    "330004",
                                    "SdkPayFunnel",
                                    new Gson().toJson(payEventBean)
                            );
                        } else {
                            logger.debug("not data exist at: %s", "KarmaGPV3Pay");
                        }
                        return;
                    }

                    String payInfoId = profileIdArray[1];
                    // The order record is read from the local database by the id taken from the
                    // profile id and used directly to build the event.
                    UserOrder userOrder = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).getPayInfo(payInfoId);
                    PayEventBean payEventBean = createPayEventBean(purchase, userOrder, accountId);
                    GameUtils.uploadPayPunnel(
                            context,
                            "sdk_pay_handleCallback",
                            "330004",
                            "SdkPayFunnel",
                            new Gson().toJson(payEventBean)
                    );
                } else {
                    logger.warn("not exist profileId");
                    // With no profile id at all, the same stored-JSON fallback as above is used.
                    String googleObject = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                    logger.debug("uploadNoInfoOrderToBigData，官方正式：%s", googleObject);
                    if (!TextUtils.isEmpty(googleObject)) {
                        UserOrder userOrder = new Gson().fromJson(googleObject, UserOrder.class);
                        PayEventBean payEventBean = createPayEventBean(purchase, userOrder, accountId);
                        GameUtils.uploadPayPunnel(
                                context,
                                "sdk_pay_handleCallback",
                                "330004",
                                "SdkPayFunnel",
                                new Gson().toJson(payEventBean)
                        );
                    } else {
                        logger.warn("not data exist at: KarmaGPV3Pay");
                    }
                }
            }
        } catch (Exception exception) {
            logger.error("occur exception: %s", exception);
        }
    }

    /**
     * Uses the order's own trans id unless the order is flagged as having no platform order, in
     * which case the id becomes the formatted purchase time followed by the account id, matching
     * the rule used in the upload paths.
     */
    private static PayEventBean createPayEventBean(Purchase purchase, UserOrder userOrder, String accountId) {
        String platformTransId = userOrder.getTransId();
        if (userOrder.isNoPlatformOrder()) {
            long purchaseTime = purchase.getPurchaseTime();
            platformTransId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", purchaseTime) + accountId;
        }
        return createPayEventBean(purchase, userOrder.getPayId(), platformTransId, userOrder.getProductSn());
    }

    /**
     * Fills a success event from the purchase: the Play order id becomes the third-party trans id,
     * the product list text becomes the iap value, and the purchase time in milliseconds becomes
     * the trans time. Step and retry count are fixed values.
     */
    private static PayEventBean createPayEventBean(Purchase purchase, String payId, String platformTransId, String productSn) {
        PayEventBean payEventBean = new PayEventBean(payId);
        payEventBean.setPayStatus("Success");
        payEventBean.setFailCode("");
        payEventBean.setFailReason("");
        payEventBean.setPlatformTransid(platformTransId);
        payEventBean.setThirdTransid(purchase.getOrderId());
        payEventBean.setStep("sdk_pay_launchUI");
        payEventBean.setProductSn(productSn);
        payEventBean.setIap(purchase.getProducts().toString());
        payEventBean.setRetryTimes("0");
        payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
        payEventBean.setPayToken(purchase.getPurchaseToken());
        return payEventBean;
    }

    /**
     * Reports one purchase to the SDK server so it can be consumed. Pre-register goods go to the
     * reward path instead; the rest pass the same state check as the analytics upload, then take
     * the payload path or the account and profile id path. Any exception consumes the purchase, so
     * it will not be found and retried later.
     */
    public static void uploadKarmaServer(Purchase purchase) {
        try {
            if (purchase == null) {
                logger.error("purchase is null");
                return;
            }

            if (isPreRegisteredProduct(purchase)) {
                logger.warn("upload pre-registered purchase: " + purchase.getOriginalJson());
                uploadPreRegisteredEvent(purchase);
                return;
            }

            Context context = KarmaSDK.getInstance().getContext();
            if (context == null) {
                logger.error("context is null");
                return;
            }

            String originalJson = purchase.getOriginalJson();
            logger.debug("purchase original info:" + originalJson);

            JSONObject jsonObject = new JSONObject(originalJson);
            String purchaseState = jsonObject.optString("purchaseState", "");
            if (!purchaseState.equals("0")) {
                logger.warn("invalid purchase state: " + purchaseState);
                return;
            }
            // The Play order id is sent as the channel transaction id in every branch below.
            String channelTransId = purchase.getOrderId();

            String developerPayload = purchase.getDeveloperPayload();

            if (developerPayload != null && !TextUtils.isEmpty(developerPayload)) {
                uploadKarmaServerV2(purchase);
            } else {
                String accountId;
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if (accountIdentifiers == null) {
                    logger.error("no account identifier.");
                    return;
                }
                accountId = CompoundObfuscateAccount.parser
                        .setObfuscatedAccountId(accountIdentifiers.getObfuscatedAccountId())
                        .parse()
                        .getUserId();

                if (accountId == null || accountId.isEmpty()) {
                    logger.error("no obfuscatedAccountId");
                    return;
                }

                logger.debug("obfuscated account id: %s, length: %s", accountId, accountId.length());
                String profileId = accountIdentifiers.getObfuscatedProfileId();
                if (profileId != null) {
                    logger.debug("obfuscated profile id: %s, length: %s", profileId, profileId.length());
                    String[] profileIdArray = profileId.replaceFirst("#", "HisokaIsABigGod").split("HisokaIsABigGod");
                    // If the profile id does not split into two parts, the order is rebuilt from
                    // the stored JSON, an exception event is reported, and then the upload starts;
                    // with no stored JSON nothing is uploaded.
                    if (profileIdArray.length != 2) {
                        String googleObject = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                        logger.debug("未消耗订单二次上报，官方正式：" + googleObject);
                        if (!TextUtils.isEmpty(googleObject)) {
                            logger.debug("未消耗订单二次上报: " + purchase.getOrderId());
                            UserOrder userOrder = buildOrder(googleObject, purchase.getPurchaseTime(), accountId);
                            ExceptionEventReporter.report(ExceptionEventReporter.EventType.START_GOOGLE_UPLOAD_KARMA_SERVER2, "上报订单到服务器2：Acme 未消耗订单二次上报" + purchase.getOrderId() + purchase.getOriginalJson());
                            TaskUploadGooglePayByConsume(userOrder, channelTransId, originalJson, purchase);
                        }
                        return;
                    }

                    String payInfoId = profileIdArray[1];
                    UserOrder userOrder = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).getPayInfo(payInfoId);
                    // Orders flagged as having no platform order get their trans id replaced by
                    // the formatted purchase time plus the account id before upload.
                    if (userOrder.isNoPlatformOrder()) {
                        long purchaseTime = purchase.getPurchaseTime();
                        String transId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", purchaseTime) + accountId;
                        userOrder.setTransId(transId);
                    }
                    logger.debug("未消耗订单二次上报: " + purchase.getOrderId());
                    TaskUploadGooglePayByConsume(userOrder, channelTransId, originalJson, purchase);
                } else {
                    logger.warn("no obfuscatedProfileId");
                    // No profile id: the same stored-JSON fallback as above, with its own
                    // exception event type.
                    String googleObject = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                    logger.debug("未消耗订单二次上报，官方正式：" + googleObject);
                    if (!TextUtils.isEmpty(googleObject)) {
                        UserOrder userOrder = buildOrder(googleObject, purchase.getPurchaseTime(), accountId);
                        logger.debug("未消耗订单二次上报" + purchase.getOrderId());
                        ExceptionEventReporter.report(ExceptionEventReporter.EventType.START_GOOGLE_UPLOAD_KARMA_SERVER3, "上报订单到服务器3：" + purchase.getOrderId() + purchase.getOriginalJson());
                        TaskUploadGooglePayByConsume(userOrder, channelTransId, originalJson, purchase);
                    }
                }
            }
        } catch (Exception exception) {
            // Consuming on any exception means the purchase is not left to be found and retried by
            // a later unconsumed check.
            consume(purchase);
            ExceptionEventReporter.report(ExceptionEventReporter.EventType.START_UPLOAD_KARMA_SERVER_EXCEPTION, exception.toString());
            logger.error("occur exception: %s", exception);
        }
    }

    /**
     * Rebuilds an order from the JSON developer payload and uploads it. It needs the manifest
     * meta-data entry named Params.CONSTVALUE[130], whose value is stored on the order via
     * setRSA_PRIVATE; without it the method returns without uploading or consuming.
     */
    private static void uploadKarmaServerV2(Purchase purchase) throws JSONException {
        Context context = KarmaSDK.getInstance().getContext();
        String developerPayload = purchase.getDeveloperPayload();
        logger.debug("当前订单为v2版本订单, developerPayload: " + developerPayload);
        Object data = GameUtils.getMetaDataValue(context, Params.CONSTVALUE[130]);
        if (data == null) {
            logger.error("not config private key in meta data: " + Params.CONSTVALUE[130]);
            return;
        }

        JSONObject payload = new JSONObject(developerPayload);
        String userId = payload.optString("userId");
        String transId = payload.optString("transId", "");
        // Same fallback trans id rule as the analytics path: formatted purchase time followed by
        // userId.
        if (TextUtils.isEmpty(transId)) {
            long purchaseTime = purchase.getPurchaseTime();
            transId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", purchaseTime) + userId;
        }
        String goodsName = payload.optString("goodsName");
        String markMsg = payload.optString("cpPayload");
        // org.json returns NaN from optDouble when "amount" is missing or not numeric, and that
        // value is stored on the order unchanged.
        double amount = payload.optDouble("amount");
        String currency = payload.optString("currency");
        String notice = payload.optString("notice");
        String servId = payload.optString("servId");
        String payType = payload.optString("payType");
        String gameVer = payload.optString("gameVer");
        String roleId = payload.optString("roleId");
        String roleLevel = payload.optString("roleLevel");
        String castleLevel = payload.optString("castleLevel");

        UserOrder userOrder = new UserOrder();
        userOrder.setUserId(userId);
        userOrder.setTransId(transId);
        userOrder.setGoodsName(goodsName);
        userOrder.setMarkMsg(markMsg);
        userOrder.setAmount(amount);
        userOrder.setCurrency(currency);
        userOrder.setNoticeUrl(notice);
        userOrder.setServerId(servId);
        userOrder.setProductId(purchase.getProducts().toString());
        userOrder.setRSA_PRIVATE(String.valueOf(data));
        userOrder.setPayType(payType);
        userOrder.setGameVersion(gameVer);
        userOrder.setRoleId(roleId);
        userOrder.setRoleLevel(roleLevel);
        userOrder.setCastleLevel(castleLevel);

        logger.debug("未消耗订单二次上报" + purchase.getOrderId());
        TaskUploadGooglePayByConsume(userOrder, purchase.getOrderId(), purchase.getOriginalJson(), purchase);
    }

    /**
     * Parses a stored order JSON and, for orders flagged as having no platform order, sets the
     * trans id to the formatted purchase time followed by the account id.
     */
    private static UserOrder buildOrder(String googleObject, long purchaseTime, String accountId) {
        UserOrder userOrder = new Gson().fromJson(googleObject, UserOrder.class);
        if (userOrder.isNoPlatformOrder()) {
            String transId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", purchaseTime) + accountId;
            userOrder.setTransId(transId);
        }
        return userOrder;
    }

    /**
     * True when any of the purchase's product ids is in the configured pre-register goods list;
     * null gives false.
     */
    private static boolean isPreRegisteredProduct(Purchase purchase) {
        if (purchase != null) {
            for (String productId : purchase.getProducts()) {
                if (GameHelp.getGPPreRegistGoodList().contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a reward-found event, then on a background thread posts a signed report of the
     * purchase to the registry endpoint. Only when both the HTTP-level and body-level codes are
     * 200 is the purchase consumed, through syncPreRegisteredResult. Requires a context, a
     * successful login and a non-empty goods list.
     */
    static void uploadPreRegisteredEvent(final Purchase purchase) {
        final Context context = KarmaSDK.getInstance().getContext();
        if (context == null || purchase == null) {
            return;
        }
        if (!KarmaSDK.getInstance().isCheckLoginSuc()) {
            return;
        }

        if (GameHelp.getGPPreRegistGoodList().size() == 0) {
            return;
        }
        logger.debug("发现了预注册奖励：" + purchase.getOriginalJson());
        final String IAP = purchase.getProducts().toString();
        final String payToken = purchase.getPurchaseToken();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("iap", IAP);
        jsonObject.addProperty("payToken", payToken);
        GameUtils.uploadSDKInnerEvent(context, "sdk_preregist_awards_send", null, "SDKPreRegistAwards", jsonObject.toString());

        //上报服务端：
        new Thread() {
            @Override
            public void run() {
                try {
                    //构建请求
                    Long timeLong = GameHelp.getThirteenTimeLong();
                    Gson gson = new Gson();
                    // The purchase's original JSON is the base object, and the app, user, device,
                    // role, server and timestamp fields are added on top of it.
                    JsonObject params = gson.fromJson(purchase.getOriginalJson(), JsonObject.class);
                    params.addProperty("appId", GameHelp.getAppId(null));
                    params.addProperty("cpId", GameHelp.getCpId(null));
                    params.addProperty("channelId", GameHelp.getChannelId(null));
                    params.addProperty("userId", KarmaSDK.mDataBean.getUserId());
                    params.addProperty("deviceId", GameHelp.getDeviceCode());
                    params.addProperty("roleId", KarmaSDK.mDataBean.getRoleId());
                    params.addProperty("serverId", KarmaSDK.mDataBean.getZoneId());
                    params.addProperty("timestamp", timeLong);
                    JsonParser parse = new JsonParser();
                    JsonElement sortJsonElement = parse.parse(params.toString());
                    JsonUtil.sort(sortJsonElement);
                    Set<Map.Entry<String, JsonElement>> entrySet = sortJsonElement.getAsJsonObject().entrySet();
                    String sign = "";
                    // The signature source is each key followed by its value as a string, in the
                    // entry order after JsonUtil.sort. Keys "a":"1" and "b":"2" in that order give
                    // "a1b2"; the key from GameHelp.getFBFriendKey is appended and the whole
                    // string is MD5 hex encoded.
                    for (Map.Entry<String, JsonElement> me : entrySet) {
                        sign += (me.getKey() + me.getValue().getAsString());
                    }
                    logger.debug("pre-register 原串: " + sign);
                    sign += GameHelp.getFBFriendKey();
                    sign = MD5Util.md5Hex(sign);
                    params.addProperty("sign", sign);

                    // The object is parsed and sorted again after "sign" is added, and that sorted
                    // form is what gets posted.
                    JsonElement sortJsonElement1 = parse.parse(params.toString());
                    JsonUtil.sort(sortJsonElement1);

                    JSONObject response = ConnectionNet.sendPostRequestByJson(
                            GameHelp.getUserUrl() + "sdk/android/v1/registry/report.json", sortJsonElement1.getAsJsonObject().toString(), context);

                    int responseCode = response.optInt(Params.CONSTVALUE[26], 0);
                    String result = response.optString(Params.CONSTVALUE[27], "");
                    logger.debug("预注册发送结果：" + result);
                    // The outer code is the HTTP-level result; the body is then parsed for its own
                    // code, and only a body code of 200 counts as success.
                    if (responseCode == 200) {
                        JSONObject scResponse = new JSONObject(result);
                        int code = scResponse.optInt(Params.CONSTVALUE[74], 0);
                        String message = scResponse.optString(Params.CONSTVALUE[214], "");
                        if (code == 200) {
                            //调用成功，消耗
                            syncPreRegisteredResult(IAP, payToken, code, "Success", purchase);
                            return;
                        } else {
                            syncPreRegisteredResult(IAP, payToken, code, message, purchase);
                        }
                    } else {
                        syncPreRegisteredResult(IAP, payToken, responseCode, result, purchase);
                    }
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        }.start();
    }

    /**
     * Reports the pre-registration outcome as an SDK event and consumes the purchase only for code
     * 200. With no context nothing is reported or consumed.
     */
    private static void syncPreRegisteredResult(final String IAP, final String payToken, final int code, final String message, final Purchase purchase) {
        final Context context = KarmaSDK.getInstance().getContext();
        if (context != null) {
            JsonObject resultDesc = new JsonObject();
            resultDesc.addProperty("iap", IAP);
            resultDesc.addProperty("payToken", payToken);
            resultDesc.addProperty("code", code);
            resultDesc.addProperty("message", message);
            GameUtils.uploadSDKInnerEvent(context, "sdk_preregist_awards_send_res", null, "SDKPreRegistAwards", resultDesc.toString());
            if (code == 200) {
                logger.info("上报服务端预注册成功，消耗商品");
                consume(purchase);
            }
        }
    }

    /**
     * On a new thread, posts the order and Play purchase data to the SDK server's Google report
     * endpoint with the stored tokenHead+token. A 200 HTTP result consumes the purchase at once;
     * the response body then decides whether the local order record is deleted and marked
     * uploaded, or has its stored value for the trans id set to "". Any exception also consumes
     * the purchase.
     */
    public static void TaskUploadGooglePayByConsume(final UserOrder order,
                                                    final String channelTransId,
                                                    final String originData,
                                                    final Purchase purchase) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (PluginManager.getInstance().getActivity() == null) {
                        logger.error("not find activity");
                        return;
                    }

                    if (order == null) {
                        logger.error("order is null");
                        return;
                    }
                    logger.debug("start report, id: %s, channelTransId: %s, transId: %s", order.getProductId(), channelTransId, order.getSdkId());

                    // Orders with an empty trans id are dropped and reported as an exception
                    // event, without being consumed.
                    if (TextUtils.isEmpty(order.getTransId())) {
                        logger.warn("空订单，忽略上报");
                        ExceptionEventReporter.report(ExceptionEventReporter.EventType.TRANS_ID_NULL, "Acme空订单");
                        return;
                    }

                    ReportGooglePurchaseModel model = ReportGooglePurchaseModel.builder()
                            .setChannelTransId(channelTransId)
                            .setPayResponse(originData)
                            .setOrder(order)
                            .build();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", model.data);

                    // A debug hook can stop the upload after the payload is built; the purchase is
                    // then left unconsumed.
                    boolean isStop = isStopReportToServer();
                    if (isStop) {
                        logger.warn("Stop report purchase data to sdk server should only used for test !!!");
                        return;
                    }

                    // The trans id is recorded in the SDK's map before the network call, so the
                    // entry exists even if the post fails.
                    KarmaSDK.getInstance().getPayTransIdMap().put(order.getTransId(), true);

                    logger.debug("查漏单第三步，订单开始上报--");
                    String server = GameHelp.getUserUrl();
                    String api = API.GoogleReport;
                    String url = server + api;
                    String token = GameUtils.getValuefromSP(KarmaSDK.getInstance().getContext(), "token");
                    String tokenHead = GameUtils.getValuefromSP(KarmaSDK.getInstance().getContext(), "tokenHead");

                    JSONObject data = ConnectionNet.connectServiceByVerse(url, jsonObject, tokenHead + token, KarmaSDK.getInstance().getContext());
                    // Consumption depends only on the HTTP-level code, so the purchase is consumed
                    // even when the body later reports a failure.
                    if (data.optInt(Params.CONSTVALUE[26]) == 200) {
                        logger.info("report success, start to consume");
                        consume(purchase);

                        String result = data.optString(Params.CONSTVALUE[27]);
                        logger.debug("sdk server response：" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt(Params.CONSTVALUE[54]);
                            int jsValue = object.optInt(Params.CONSTVALUE[74]);
                            // Either of the two body fields at 200 counts as success; it then
                            // removes the local record and updates the pay info for the SDK id.
                            if (code == 200 || jsValue == 200) {
                                logger.debug("查漏单第四步，订单上报完成，删除本地订单");
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                        .deleteOneData(Params.CONSTVALUE[95], order.getTransId());
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                        .updatePayInfo(order.getSdkId());
                            } else {
                                // A non-success body keeps the local record but sets its stored
                                // value for this trans id to "".
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                        .updateOneData(Params.CONSTVALUE[95], order.getTransId(), "");
                            }
                        } catch (JSONException e) {
                            KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                    .updateOneData(Params.CONSTVALUE[95], order.getTransId(), "");
                            logger.error("occur exception: %s", e);
                        }
                    } else {
                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                .updateOneData(Params.CONSTVALUE[95], order.getTransId(), "");
                    }
                } catch (Exception e) {
                    consume(purchase);
                    logger.error("occur exception: %s", e);
                }
            }
        }.start();
    }

    /**
     * Reflectively calls a static debug method if that class is present; a missing class or any
     * other failure yields false, so reporting continues normally.
     */
    private static boolean isStopReportToServer() {
        boolean isStop = false;
        try {
            Method method = Class.forName("com.dravavia.debug.KarmaDebugger").getMethod("stopReportToSDkServer", Context.class);
            Context context = KarmaSDK.getInstance().getContext();
            if (context != null) {
                isStop = (Boolean) method.invoke(null, context);
            }
        } catch (Exception e) {
            // ignore
        }
        return isStop;
    }

    /**
     * The response codes treated as transient: setup and query callbacks reconnect on them instead
     * of ending their stage.
     */
    private static boolean isRetryCode(int responseCode) {
        return responseCode == -1 || responseCode == -2 || responseCode == -3;
    }

    private static class API {
        /**
         * Path relative to GameHelp.getUserUrl(); the two are concatenated as they are, so the
         * base URL must end with "/".
         */
        public static String GoogleReport = "bd-portal/sdk/api/v1/google/report";

    }

}
