/*
 * Runs one Google Play purchase as a chain of steps: connect the billing client, settle earlier
 * in-app and subscription purchases, get a platform transaction id when the order needs one, look
 * up the product details, then open the billing screen. Each step stores a GPTaskRunnable tagged
 * with its step name in mCurrentRunnable and calls executeServiceRequest, which runs it once the
 * client is connected. finishStep marks the step done in stepsMap and starts the next one.
 * Failures go through retryCurrentStep and checkRetryTimes, which rerun the current runnable after
 * a timer delay, within per-step limits. onPurchasesUpdated receives the outcome, consumeAfterPay
 * reports or acknowledges it, and handlePayResult sends success, cancel or failure before
 * releasing the client and closing the screen.
 */
package com.jaltevia.user.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.bean.KarmaOrderBean;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.pay.util.CompoundObfuscateAccount;
import com.jaltevia.user.pay.util.CompoundObfuscateProfile;
import com.jaltevia.user.pay.util.ExceptionEventReporter;
import com.jaltevia.user.pay.util.PayUtils;
import com.jaltevia.user.util.GPTaskRunnable;
import com.jaltevia.user.util.KarmaUtils;
import com.jaltevia.user.view.BaseKarmaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener, so the billing client built here passes the purchase
 * outcome to onPurchasesUpdated. That outcome arrives only after launchPay has opened the billing
 * screen.
 */
public class GooglePlayActivity extends BaseKarmaActivity implements PurchasesUpdatedListener {

    private final ILogger logger;
    /**
     * Order read from the launching intent in onCreate. Every step reads its product id, pay type
     * or trans id. createNewTransId and consumeAfterPay write the trans id and channel trans id
     * back and copy the order into KarmaSDK.
     */
    private UserOrder mUserOrder;
    private Activity mActivity;
    /**
     * At most one of these two is filled by the detail lookup. mCurrentPayProductDetail comes from
     * the product-details query. mCurrentPaySkuDetail comes from the older SKU query, used when
     * the device reports PRODUCT_DETAILS as not supported. Launch and consumeAfterPay repeat that
     * feature check to read the matching field.
     */
    private ProductDetails mCurrentPayProductDetail;
    private SkuDetails mCurrentPaySkuDetail;
    /**
     * Set by consumeAfterPay. handleSuccessPayResult parses its JSON to choose the funnel status.
     */
    private Purchase mCurrentPurchase;
    private BillingClient billingClient;
    /**
     * Set to true by onBillingSetupFinished on OK and cleared on disconnect. While it is false,
     * executeServiceRequest starts a connection instead of running the step.
     */
    private boolean isBillingClientConnectSuccess;
    /**
     * Purchase time and token of the completed purchase. They are sent only with the success
     * funnel event.
     */
    private long mPurchaseSucTime;
    private String mPurchaseSucToken;
    /**
     * Counts retries of every kind, reconnects included. It is read only when building the
     * callback funnel event.
     */
    private int mTotalRetryTimes;
    /**
     * Retry counters. mDisConnectTimes counts reconnects after a lost connection. The other four
     * each count retries of one step. checkRetryTimes and retryCurrentStep compare them with
     * KarmaSDK's configured GP retry count.
     */
    private int mDisConnectTimes;
    private int mInitTimes;
    private int mQueryPurchaseTimes;
    private int mGetTransIdTimes;
    private int mQuerySkuDetailTimes;
    /**
     * Starts true and is cleared only by dispose. Connection callbacks and retryCurrentStep check
     * it, so results that arrive after the payment has ended are ignored.
     */
    private boolean isPaying;
    /**
     * The runnable for the step in progress. Each step replaces it. Connection results, retry
     * timers and finishStep all act on whichever runnable is current at that moment, chosen by its
     * step name.
     */
    private GPTaskRunnable mCurrentRunnable;
    /**
     * Last error code and message. They are kept so that a step which runs out of retries can
     * report the error that caused them.
     */
    private int mCurrentErrorCode;
    private String mCurrentErrorMsg;
    // 步骤完成控制
    private final HashMap<String, Boolean> stepsMap;
    /**
     * In-progress flags, one per step. A runnable sets its flag before starting asynchronous work
     * and returns early while it is set. This way a retry timer and a connection result that fire
     * close together issue only one request.
     */
    private boolean isInitializingBillingClient;
    private boolean isQueryPurchase;
    private boolean isQueryPurchaseSubscription;
    private boolean isCreateTransId;
    private boolean isQueryLocalSku;
    private boolean isLaunchingUI;
    /**
     * Passed to every startConnection call in this class. dispose sets it to null once the payment
     * has ended.
     */
    BillingClientStateListener clientConnectListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Setup results that arrive after dispose has ended the payment are ignored.
            if (!isPaying) {
                logger.debug("no paying");
                return;
            }
            if (billingResult == null) {
                return;
            }
            logger.debug("billingResult: " + billingResult);
            // For the init step this is the first run of its runnable, because
            // executeServiceRequest only started the connection. The runnable then finds the
            // client ready and calls finishStep. For later steps it resumes whichever runnable was
            // waiting for the reconnect.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                isBillingClientConnectSuccess = true;
                if (mCurrentRunnable != null) {
                    mCurrentRunnable.setParams(billingResult);
                    mCurrentRunnable.run();
                }
            } else {
                // Non-OK setup codes go to retryCurrentStep. It retries timeout, disconnected and
                // unavailable codes and ends the payment on any other code.
                retryCurrentStep(billingResult);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            isBillingClientConnectSuccess = false;
            if (isPaying) {
                // Only a disconnect before the init step has completed is retried here. The init
                // in-progress flag is cleared first, so the rerun runnable does not return early.
                // Later disconnects only clear the connected flag, and the next
                // executeServiceRequest call reconnects.
                if (Boolean.FALSE.equals(stepsMap.get("sdk_pay_init"))) {
                    logger.warn("谷歌初始化过程中断开连接");
                    isInitializingBillingClient = false;
                    retryCurrentStep(null);
                }
            } else {
                logger.warn("非谷歌支付过程中断开连接");
            }
        }
    };

    /**
     * Sets every field to its starting value. isPaying starts true, so the connection listener
     * acts from its first callback.
     */
    public GooglePlayActivity() {
        this.logger = LogFactory.getLogger();
        this.mCurrentPayProductDetail = null;
        this.mCurrentPaySkuDetail = null;
        this.mCurrentPurchase = null;
        this.billingClient = null;
        this.isBillingClientConnectSuccess = false;
        this.mPurchaseSucTime = 0L;
        this.mPurchaseSucToken = "";
        this.mTotalRetryTimes = 0;
        this.mDisConnectTimes = 0;
        this.mInitTimes = 0;
        this.mQueryPurchaseTimes = 0;
        this.mGetTransIdTimes = 0;
        this.mQuerySkuDetailTimes = 0;
        this.isPaying = true;
        this.mCurrentRunnable = null;
        this.stepsMap = new HashMap<>();
        this.isInitializingBillingClient = false;
        this.isQueryPurchase = false;
        this.isQueryPurchaseSubscription = false;
        this.isCreateTransId = false;
        this.isQueryLocalSku = false;
        this.isLaunchingUI = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            logger.debug("当前设置的重试次数为 " + KarmaSDK.getInstance().getGPRetryTimes() + " 次, 重试间隔为 " + KarmaSDK.getInstance().getGPRetryInterval() + " 秒");
            mUserOrder = (UserOrder) getIntent().getExtras().getSerializable(Params.CONSTVALUE[70]);
            if (mUserOrder == null) {
                logger.error("not propagate UserOrder at intent.");
                handlePayResult(16, null);
                return;
            }
            // Kept for the billing client builder and for launchBillingFlow, which both need an
            // Activity.
            mActivity = this;
            showDialog();
            // The map must be filled before the first step or connection callback runs. The
            // disconnect handler matches Boolean.FALSE exactly, so a missing entry would not count
            // as unfinished.
            initializeStepsMap();
            uploadPayFunnel("sdk_pay_init", "330005", null, null, null, null, "");
            // The current step name is stored on the SDK's shared order. uploadPayFunnel reads it
            // back for the final callback event, which reports where the flow stopped.
            KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_init");
            initializeBillingClientService();
        } catch (Exception e) {
            handlePayResult(19, JsonUtil.deleteJsonFuhao(e.toString()));
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * All five steps start unfinished. finishStep sets them to true in this order: init,
     * consume_beforePay, getTransid, querySku, launchUI. getTransid stays false for orders without
     * a platform order, because that step is skipped.
     */
    private void initializeStepsMap() {
        stepsMap.put("sdk_pay_init", false);
        stepsMap.put("sdk_pay_consume_beforePay", false);
        stepsMap.put("sdk_pay_getTransid", false);
        stepsMap.put("sdk_pay_querySku", false);
        stepsMap.put("sdk_pay_launchUI", false);
    }

    /**
     * Builds the client with pending purchases enabled and this activity as the purchase listener.
     * It then queues the init step. Since the client is new and not yet connected,
     * executeServiceRequest starts the connection instead of running the runnable.
     */
    private void initializeBillingClientService() {
        logger.debug("start initialize billingClient");
        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                logger.debug("start execute runnable: sdk_pay_init");
                if (Boolean.TRUE.equals(stepsMap.get("sdk_pay_init"))) {
                    logger.debug("already finished");
                    return;
                }
                if (isInitializingBillingClient) {
                    logger.debug("wait for result");
                    return;
                }
                isInitializingBillingClient = true;

                if (billingClient == null) {
                    logger.error("billingClient instance is null");
                } else {
                    if (billingClient.isReady()) {
                        logger.debug("billingClient is ready");
                        finishStep();
                    } else {
                        billingClient.startConnection(clientConnectListener);
                    }
                }
            }
        }).setStep("sdk_pay_init");
        executeServiceRequest();
    }

    /**
     * 支付前查询历史订单，进行补单操作
     */
    private void queryHistoryInAppPurchase() {
        // For subscription orders, the payment ends with code 40 and the library's debug message
        // when the device reports subscriptions unsupported, before any history query runs.
        if (mUserOrder.getPayType().equals("subs")) {
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                logger.warn("不支持订阅: " + billingResult.getResponseCode());
                handlePayResult(40, billingResult.getDebugMessage());
                return;
            }
        }
        logger.debug("查询历史 in-app 购买");
        uploadPayFunnel("sdk_pay_consume_beforePay", "330006", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_consume_beforePay");
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                logger.debug("start execute runnable: sdk_pay_consume_beforePay");
                if (Boolean.TRUE.equals(stepsMap.get("sdk_pay_consume_beforePay"))) {
                    logger.debug("already finished");
                    return;
                }
                if (isQueryPurchase) {
                    logger.debug("wait for result");
                    return;
                }
                isQueryPurchase = true;
                new Thread() {
                    public void run() {
                        doQueryHistoryInAppPurchase();
                    }
                }.start();
            }
        }).setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * Queries owned in-app purchases and collects every one that is not a pre-registration reward.
     * A null result or list returns without moving to the next stage.
     */
    private void doQueryHistoryInAppPurchase() {
        ExceptionEventReporter.report(ExceptionEventReporter.EventType.QUERY_PURCHASE_INAPP, "查询应用内支付补单：");
        if (billingClient == null) {
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult == null || list == null) {
                    return;
                }
                logger.debug("支付前查询购买记录个数: " + list.size());
                // Example: owned purchases A, a pre-registered product, and B give a needConsume
                // list holding only B.
                List<Purchase> needConsume = new ArrayList<>();
                for (Purchase p : list) {
                    logger.debug("支付前遍历查询到的购买：" + (p == null ? "null" : (p.getPurchaseState() + ", isAcknowledged: " + p.isAcknowledged())));
                    if (p == null) {
                        continue;
                    }
                    if (!isPreRegisteredProduct(p)) {
                        ExceptionEventReporter.report(ExceptionEventReporter.EventType.PURCHASE_INAPP, "遍历谷歌订单：" + p.getOrderId());
                        needConsume.add(p);
                    }
                }
                ExceptionEventReporter.report(ExceptionEventReporter.EventType.NEED_CONSUME, "needConsume" + needConsume);
                // An empty collection is passed as null. consumeBeforePay treats null as nothing
                // to report and moves straight to the subscription query.
                if (!needConsume.isEmpty()) {
                    consumeBeforePay(needConsume);
                } else {
                    consumeBeforePay(null);
                }
            }
        });
    }

    /**
     * Returns true when any product id on the purchase appears in GameHelp's pre-registration
     * list, and false for a null purchase. Such purchases are left out of the pre-pay reporting,
     * and consumeAfterPay only logs them.
     */
    private static boolean isPreRegisteredProduct(Purchase p) {
        if (p != null) {
            for (String productId : p.getProducts()) {
                if (GameHelp.getGPPreRegistGoodList().contains(productId)) return true;
            }
        }
        return false;
    }

    /**
     * 支付前查询订阅历史，进行补单操作
     */
    private void queryHistorySubsPurchase() {
        logger.debug("start query history subscription purchase");
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                logger.debug("start execute runnable: sdk_pay_consume_beforePay");
                if (Boolean.TRUE.equals(stepsMap.get("sdk_pay_consume_beforePay"))) {
                    logger.debug("already finished");
                    return;
                }
                if (isQueryPurchaseSubscription) {
                    logger.debug("wait for result");
                    return;
                }
                isQueryPurchaseSubscription = true;
                new Thread() {
                    public void run() {
                        doQueryHistorySubscriptionPurchase();
                    }
                }.start();
            }
        }).setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * Collects subscription purchases not yet acknowledged and acknowledges them one at a time.
     * When subscriptions are unsupported, or none are pending, the pre-pay step finishes directly.
     */
    private void doQueryHistorySubscriptionPurchase() {
        if (billingClient == null) {
            logger.error("billingClient is null");
            return;
        }
        BillingResult featureSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (featureSupported.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logger.error("not support subscription.");
            finishStep();
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult == null || list == null) {
                    return;
                }
                logger.debug("purchaseList size: " + list.size());
                List<Purchase> needConsume = new ArrayList<>();
                for (Purchase p : list) {
                    if (p == null) {
                        continue;
                    }
                    logger.debug("subscription purchase state: " + p.getPurchaseState() + ", isAcknowledged: " + p.isAcknowledged());
                    // Acknowledged subscriptions need nothing more. Only unacknowledged ones are
                    // collected.
                    if (p.isAcknowledged()) {
                        continue;
                    }
                    needConsume.add(p);
                }
                if (!needConsume.isEmpty()) {
                    acknowledgeBeforePay(needConsume);
                } else {
                    finishStep();
                }
            }
        });
    }

    /**
     * The chain advances only through here. It dispatches on the current runnable's step name,
     * clears that step's in-progress flag, marks the step done, and starts the next step. It needs
     * mCurrentRunnable to be set, and it acts on whatever step is current when called.
     */
    private void finishStep() {
        switch (mCurrentRunnable.step) {
            case "sdk_pay_init":
                logger.debug("初始化完成");
                isInitializingBillingClient = false;
                stepsMap.put("sdk_pay_init", true);
                queryHistoryInAppPurchase();
                break;
            case "sdk_pay_consume_beforePay":
                logger.debug("支付前查询购买完成");
                isQueryPurchase = false;
                stepsMap.put("sdk_pay_consume_beforePay", true);
                // Orders without a platform order skip trans id creation. consumeAfterPay builds
                // their trans id from the purchase time.
                if (mUserOrder.isNoPlatformOrder()) {// no transId
                    querySkuDetail();
                } else {
                    createNewTransId();
                }
                break;
            case "sdk_pay_getTransid":
                logger.debug("创建订单完成");
                isCreateTransId = false;
                stepsMap.put("sdk_pay_getTransid", true);
                querySkuDetail();
                break;
            case "sdk_pay_querySku":
                logger.debug("查询本地商品完成");
                isQueryLocalSku = false;
                stepsMap.put("sdk_pay_querySku", true);
                launchPay();
                break;
            // The last step has no successor. Once launchUI is marked done, executeServiceRequest
            // no longer reconnects a dropped client.
            case "sdk_pay_launchUI":
                logger.debug("拉起界面完成");
                isLaunchingUI = false;
                stepsMap.put("sdk_pay_launchUI", true);
                break;
            default:
                break;
        }
    }

    /**
     * The toast is posted to the UI thread, because failures are also reported from query threads,
     * the trans id thread and timer threads.
     */
    private void showToast(String msg, boolean isLong) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GooglePlayActivity.this, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the current runnable with one that reports the pending in-app purchases. When the
     * list is null, the runnable moves on to the subscription query instead. If the client is
     * connected, executeServiceRequest runs it right away on the calling thread.
     */
    private void consumeBeforePay(List<Purchase> plist) {
        String head = "购买前需要消耗Inapp个数：";
        logger.debug(head + (plist == null ? "0" : plist.size()));
        ExceptionEventReporter.report(ExceptionEventReporter.EventType.CONSUME_BEFORE_PAY, head + (plist == null ? "0" : plist.size()));
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                logger.debug("start execute runnable: sdk_pay_consume_beforePay");
                if (plist != null) {
                    recycleConsume(plist);
                } else {
                    queryHistorySubsPurchase();
                }
            }
        }).setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * 补发
     */
    private void acknowledgeBeforePay(List<Purchase> plist) {
        String head = "购买前需要消耗 subscription 个数：";
        logger.debug(head + (plist == null ? "0" : plist.size()));
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                logger.debug("start execute runnable: sdk_pay_consume_beforePay");
                recycleAcknowledge(plist);
            }
        }).setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * 递归直到确认所有商品
     */
    private void recycleAcknowledge(List<Purchase> plist) {
        try {
            int size = plist.size();
            logger.debug("need consume subscription purchase size: " + size);
            // An empty list ends the pre-pay step.
            if (size == 0) {
                finishStep();
            } else {
                // Each purchase is reported to the servers before it is acknowledged. The next
                // purchase is handled only inside the acknowledge callback, so requests go out one
                // at a time. Example: [A, B] gives A acknowledged, then [B], then B acknowledged,
                // then [] and finishStep.
                Purchase purchase = plist.get(0);
                PayUtils.uploadKarmaServer(purchase);
                PayUtils.uploadNoInfoOrderToBigData(purchase);
                if (billingClient != null) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    billingClient.acknowledgePurchase(
                            params,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(final BillingResult result) {
                                    if (result == null) return;
                                    logger.debug("consume result: %s", result);
                                    int responseCode = result.getResponseCode();
                                    // ITEM_NOT_OWNED counts as success, so a purchase that is no
                                    // longer owned does not block the rest. Any other code leaves
                                    // the purchase at the head of the list for the retry.
                                    if (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                        plist.remove(0);
                                        recycleAcknowledge(plist);
                                    } else {
                                        retryCurrentStep(result);
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * Reports each pending in-app purchase to the servers and to big data, removes it and
     * recurses. When the list is empty, it moves on to the subscription query. No consume or
     * acknowledge request goes to Google Play on this path. Example: three purchases give three
     * reports and a recursion depth of four before queryHistorySubsPurchase runs.
     */
    private void recycleConsume(List<Purchase> plist) {
        try {
            int size = plist.size();
            logger.debug("need consume purchase size: %s", size);
            ExceptionEventReporter.report(ExceptionEventReporter.EventType.RECYCLE_CONSUME_INAPP, "Inapp待消耗个数：" + size);
            if (size == 0) {
                queryHistorySubsPurchase();
            } else {
                Purchase purchase = plist.get(0);
                ExceptionEventReporter.report(ExceptionEventReporter.EventType.RECYCLE_CONSUME, "补单上报服务器开始" + purchase.getOrderId());
                PayUtils.uploadKarmaServer(purchase);
                PayUtils.uploadNoInfoOrderToBigData(purchase);
                plist.remove(0);
                recycleConsume(plist);
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * Keeps the order's existing trans id if it has one. Otherwise it fetches a new one from the
     * server on a worker thread. The step always moves on through finishStep or a retry.
     */
    private void createNewTransId() {
        logger.info("start create transId");
        uploadPayFunnel("sdk_pay_getTransid", "330007", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_getTransid");
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                logger.debug("start execute runnable: sdk_pay_getTransid");
                if (Boolean.TRUE.equals(stepsMap.get("sdk_pay_getTransid"))) {
                    logger.debug("already finished");
                    return;
                }
                if (isCreateTransId) {
                    logger.debug("wait for result");
                    return;
                }
                isCreateTransId = true;

                if (mUserOrder == null) return;
                String transId = mUserOrder.getTransId();
                if (transId == null || "".equals(transId)) {
                    new Thread() {
                        @Override
                        public void run() {
                            // A null bean, a code other than 200, or an empty trans id counts as
                            // failure code 9, which handleFailedPayResult shows as a network
                            // message. The in-progress flag is cleared first, so the timer's rerun
                            // issues a new request.
                            KarmaOrderBean karmaOrderBean = KarmaUtils.getUserOrderNumber();
                            if (karmaOrderBean == null
                                    || karmaOrderBean.getCode() != 200
                                    || karmaOrderBean.getTransId() == null
                                    || TextUtils.isEmpty(karmaOrderBean.getTransId())) {
                                mCurrentErrorCode = 9;
                                if (karmaOrderBean != null) {
                                    mCurrentErrorMsg = JsonUtil.deleteJsonFuhao(karmaOrderBean.getCode() + "&" + karmaOrderBean.getMessage());
                                }
                                isCreateTransId = false;
                                checkRetryTimes(false);
                            } else {
                                // The new id is stored on this order and on the SDK's shared order
                                // before the step advances.
                                if (mUserOrder != null) {
                                    mUserOrder.setTransId(karmaOrderBean.getTransId());
                                    KarmaSDK.getInstance().setUserOrder(mUserOrder);
                                    finishStep();
                                }
                            }
                        }
                    }.start();
                } else {
                    finishStep();
                }
            }
        }).setStep("sdk_pay_getTransid");
        executeServiceRequest();
    }

    /**
     * Starts the product lookup step. The runnable skips the store query when a detail object was
     * already cached by an earlier attempt.
     */
    private void querySkuDetail() {
        logger.debug("开始查询 sku 信息");
        uploadPayFunnel("sdk_pay_querySku", "330008", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_querySku");
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                logger.debug("start execute runnable: sdk_pay_querySku");
                if (Boolean.TRUE.equals(stepsMap.get("sdk_pay_querySku"))) {
                    logger.debug("already finished");
                    return;
                }
                if (isQueryLocalSku) {
                    logger.debug("wait for result");
                    return;
                }
                isQueryLocalSku = true;

                if (mCurrentPayProductDetail == null && mCurrentPaySkuDetail == null) {
                    doQueryProductDetail();
                } else {
                    finishStep();
                }
            }
        }).setStep("sdk_pay_querySku");
        executeServiceRequest();
    }

    /**
     * 查询本地商品
     */
    private void doQueryProductDetail() {
        if (billingClient == null) {
            logger.error("billingClient is null");
            return;
        }
        if (mUserOrder == null) {
            logger.error("mUserOrder is null");
            return;
        }
        // The feature check selects the API. FEATURE_NOT_SUPPORTED uses the older SKU query, and
        // any other code uses the product-details query. launch and consumeAfterPay repeat this
        // check to read the matching cached object.
        BillingResult featureSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (featureSupported.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // 客户端不支持，比如谷歌市场版本较低
            logger.error("current device doesn't support query product details.");
            queryInAppProductDetailsV4();
        } else {
            queryInAppProductDetailsV6();
        }
    }

    /**
     * Requests details for the order's product id only, using the order's pay type as the product
     * type. That makes the same query work for inapp and subs orders.
     */
    private void queryInAppProductDetailsV6() {
        // 谷歌版本支持6.0以上
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(mUserOrder.getProductId())
                .setProductType(mUserOrder.getPayType())
                .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult == null || list == null) {
                    return;
                }
                try {
                    logger.debug("billingResult: " + billingResult);
                    // Non-OK codes clear the in-progress flag before retrying. Otherwise the rerun
                    // runnable would return early without sending a new query.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onQueryProductDetailsSuccess(list);
                    } else {
                        isQueryLocalSku = false;
                        retryCurrentStep(billingResult);
                    }
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        });
    }

    private void queryInAppProductDetailsV4() {
        // 谷歌版本不支持查询InApp商品信息
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mUserOrder.getProductId());
        // This path queries the single product id as an INAPP SKU, whatever the order's pay type
        // is.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                try {
                    logger.debug("billingResult: %s", billingResult);
                    // A null list is handled like a failed response and goes to retry.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        onQuerySkuDetailsSuccess(list);
                    } else {
                        isQueryLocalSku = false;
                        retryCurrentStep(billingResult);
                    }
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        });
    }


    /**
     * 低版本SDK，查询套餐数据返回的回调
     */
    private void onQuerySkuDetailsSuccess(List<SkuDetails> skuDetailsList) {
        logger.debug("find sku detail：" + skuDetailsList.size());
        // The first entry whose SKU equals the order's product id is cached, and the step
        // finishes. When no entry matches, including an empty list, the payment ends with code 23.
        for (SkuDetails skuDetails : skuDetailsList) {
            logger.debug("start match %s with product id: %s", skuDetails.getSku(), mUserOrder.getProductId());
            if (skuDetails.getSku().equals(mUserOrder.getProductId())) {
                mCurrentPaySkuDetail = skuDetails;
                finishStep();
                break;
            }
        }
        if (mCurrentPaySkuDetail == null) {
            onNotFindProductFromGoogle();
        }
    }

    private void onQueryProductDetailsSuccess(List<ProductDetails> list) {
        logger.debug("find product detail：" + list.size());
        // Null entries are skipped. The first product whose id equals the order's product id is
        // cached and finishes the step. No match ends the payment with code 23.
        for (ProductDetails productDetail : list) {
            if (productDetail == null) {
                continue;
            }
            logger.debug("start match %s with product id: %s", productDetail.getProductId(), mUserOrder.getProductId());
            if (productDetail.getProductId().equals(mUserOrder.getProductId())) {
                mCurrentPayProductDetail = productDetail;
                finishStep();
                break;
            }
        }
        if (mCurrentPayProductDetail == null) {
            onNotFindProductFromGoogle();
        }
    }

    /**
     * Code 23 marks a product the store did not return. The payment ends without retrying, and the
     * product id goes into the message.
     */
    private void onNotFindProductFromGoogle() {
        mCurrentErrorCode = 23;
        mCurrentErrorMsg = "google console have not iap " + mUserOrder.getProductId();
        isQueryLocalSku = false;
        logger.error(mCurrentErrorMsg);
        handlePayResult(mCurrentErrorCode, mCurrentErrorMsg);
    }

    /**
     * 拉起收银台
     */
    private void launchPay() {
        uploadPayFunnel("sdk_pay_launchUI", "330009", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_launchUI");
        (mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                try {
                    logger.debug("start execute runnable: sdk_pay_launchUI");
                    if (Boolean.TRUE.equals(stepsMap.get("sdk_pay_launchUI"))) {
                        logger.debug("already finished");
                        return;
                    }
                    if (isLaunchingUI) {
                        logger.debug("已经正在拉起或已经拉起了LaunchUI");
                        return;
                    }
                    if (KarmaSDK.mDataBean == null) {
                        logger.error("KarmaSDK.mDataBean is null");
                        handlePayResult(16, "not found gameInfo");
                        return;
                    }
                    mUserOrder.setGameVersion(KarmaSDK.mDataBean.getGameVersion());
                    mUserOrder.setRoleId(KarmaSDK.mDataBean.getRoleId());
                    mUserOrder.setRoleLevel(KarmaSDK.mDataBean.getRoleLevel());
                    mUserOrder.setCastleLevel(KarmaSDK.mDataBean.getCastleLevel());
                    KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insertPayInfo(mUserOrder);
                    GameUtils.setValueforSPByFileByHisoka(KarmaSDK.getInstance().getContext(), "KarmaGPV3Pay", mUserOrder.getProductId() + Params.CONSTVALUE[72] + new GsonBuilder().disableHtmlEscaping().create().toJson(mUserOrder));

                    String obfuscatedAccountId = CompoundObfuscateAccount.builder.setUserOrder(mUserOrder).build().getCompoundedValue();
                    // An account id or profile id longer than 64 characters ends the payment
                    // before the billing screen opens. The account id uses code 41 and the profile
                    // id code 42.
                    if (obfuscatedAccountId.length() > 64) {
                        logger.debug("透传 obfuscatedAccountId：" + obfuscatedAccountId + ", 长度：" + obfuscatedAccountId.length());
                        handlePayResult(41, "ObfuscatedAccountId too length:" + obfuscatedAccountId);
                        return;
                    }
                    String obfuscatedProfileId = CompoundObfuscateProfile.builder.setUserOrder(mUserOrder).build().getCompoundedValue();
                    if (obfuscatedProfileId.length() > 64) {
                        logger.debug("透传 obfuscatedProfileId：" + obfuscatedProfileId + ", 长度：" + obfuscatedProfileId.length());
                        handlePayResult(42, "setObfuscatedProfileId too length:" + obfuscatedProfileId);
                        return;
                    }
                    doLaunchBillingFlow(obfuscatedAccountId, obfuscatedProfileId);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        }).setStep("sdk_pay_launchUI");
        executeServiceRequest();
    }

    /**
     * Repeats the feature check used by doQueryProductDetail, so it picks the launch variant whose
     * detail object was cached.
     */
    private void doLaunchBillingFlow(String accountId, String profileId) {
        if (billingClient == null) {
            logger.error("billingClient is null");
            return;
        }
        logger.debug("launch google play with accountId: %s, profileId: %s", accountId, profileId);
        BillingResult featureSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (featureSupported.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // 客户端不支持，比如谷歌市场版本较低
            logger.warn("current device doesn't support query product details.");
            launchBillingFlowV4(accountId, profileId);
        } else {
            launchBillingFlowV6(accountId, profileId);
        }
    }

    // 谷歌版本支持6.0以上
    private void launchBillingFlowV6(String obfuscatedAccountId, String obfuscatedProfileId) {
        if (mCurrentPayProductDetail == null) {
            logger.error("launch google play fail: no find mCurrentPayProductDetail");
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(mCurrentPayProductDetail).build());
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList);
        // The profile id is set only together with an account id.
        if (obfuscatedAccountId != null) {
            builder.setObfuscatedAccountId(obfuscatedAccountId);
            if (obfuscatedProfileId != null) {
                builder.setObfuscatedProfileId(obfuscatedProfileId);
            }
        }
        // The launch result is only logged. The purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult launchResult = billingClient.launchBillingFlow(mActivity, builder.build());
        logger.debug("launch billing flow result: " + launchResult);
    }

    // 谷歌版本不支持查询InApp商品信息
    private void launchBillingFlowV4(String obfuscatedAccountId, String obfuscatedProfileId) {
        if (mCurrentPaySkuDetail == null) {
            logger.error("launch google play fail: no find mCurrentPaySkuDetail");
            return;
        }
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder().setSkuDetails(mCurrentPaySkuDetail);
        if (obfuscatedAccountId != null) {
            flowParams.setObfuscatedAccountId(obfuscatedAccountId);
            if (obfuscatedProfileId != null) {
                flowParams.setObfuscatedProfileId(obfuscatedProfileId);
            }
        }
        BillingResult launchResult = billingClient.launchBillingFlow(mActivity, flowParams.build());
        logger.debug("launch billing flow result: " + launchResult);
    }

    /**
     * Every outcome first calls finishStep, which marks launchUI done while the launch runnable is
     * current. OK with purchases goes to consumeAfterPay, and OK with a null or empty list ends
     * with code 38. Any other response code, including 1 for user cancel, is passed to
     * handlePayResult with the debug message. An exception ends the payment with code 24.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> plist) {
        try {
            logger.debug("billingResult: " + billingResult);
            if (billingResult == null) {
                logger.error("billingResult is null");
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                finishStep();
                if (plist != null && plist.size() != 0) {
                    consumeAfterPay(plist);
                } else {
                    handlePayResult(38, "onPurchasesUpdated purchases is null");
                }
            } else {
                finishStep();
                handlePayResult(billingResult.getResponseCode(), JsonUtil.deleteJsonFuhao(billingResult.getDebugMessage()));
            }
        } catch (Exception e) {
            finishStep();
            handlePayResult(24, JsonUtil.deleteJsonFuhao(e.toString()));
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * Handles only the first purchase in the list. It records the purchase time and token for the
     * success event.
     */
    private void consumeAfterPay(List<Purchase> plist) {
        try {
            logger.debug("purchase list size: " + plist.size());
            Purchase purchase = plist.get(0);
            logger.debug("consume after pay: " + purchase.getOriginalJson());
            mPurchaseSucTime = purchase.getPurchaseTime();
            mPurchaseSucToken = purchase.getPurchaseToken();

            // Orders without a platform order get a trans id made of the purchase time, formatted
            // as yyyyMMddHHmmss, followed directly by the user id with no separator.
            if (mUserOrder.isNoPlatformOrder()) {
                String transTime = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", mPurchaseSucTime) + mUserOrder.getUserId();
                mUserOrder.setTransId(transTime);
                KarmaSDK.getInstance().setUserOrder(mUserOrder);
            }
            // The store's order id becomes the channel trans id, and the updated order is copied
            // into KarmaSDK.
            mUserOrder.setChannelTransId(purchase.getOrderId());
            KarmaSDK.getInstance().setUserOrder(mUserOrder);

            mCurrentPurchase = purchase;
            BillingResult featureSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
            // The product type is read from whichever detail object was cached, chosen by the same
            // feature check used when querying and launching.
            boolean isInApp = featureSupported.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ? mCurrentPaySkuDetail.getType().equals(BillingClient.SkuType.INAPP) : mCurrentPayProductDetail.getProductType().equals(BillingClient.ProductType.INAPP);
            // In-app purchases are reported to the server and then succeed, with no consume call
            // here. Pre-registration products are only logged, and handlePayResult is not called
            // for them.
            if (isInApp) {
                if (!isPreRegisteredProduct(purchase)) {
                    PayUtils.uploadKarmaServer(purchase);
                    handlePayResult(0, null);
                } else {
                    logger.warn("Don't know how to handle preregistered product: " + purchase);
                }
            } else {
                // Subscriptions are acknowledged first. Success is reported from the callback
                // whatever the acknowledge result is, and reported directly when the client is
                // already gone.
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                if (billingClient != null) {
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            logger.debug("acknowledge purchase result " + result.toString());
                            PayUtils.uploadKarmaServer(purchase);
                            handlePayResult(0, null);
                        }
                    });
                } else {
                    PayUtils.uploadKarmaServer(purchase);
                    handlePayResult(0, null);
                }
            }
        } catch (Exception e) {
            // An exception in this method still reports code 0, so the game receives paySuccess.
            handlePayResult(0, null);
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * Code 0 reports success, code 1 reports cancel with a user-cancel funnel event, and any other
     * code reports failure. Every path then disposes the billing client and calls closeActivity,
     * so each call ends the payment.
     */
    private void handlePayResult(int resultCode, String msg) {
        if (resultCode == 0) {
            handleSuccessPayResult();
        } else if (resultCode == 1) {
            CallbackHisoka.getInstance().payCancel();
            uploadPayFunnel("sdk_pay_handleCallback", "330004", "user cancel", null, null, null, "");
        } else {
            handleFailedPayResult(resultCode, msg);
        }
        dispose();
        closeActivity();
    }

    /**
     * When a purchase is stored, its JSON purchaseState picks the funnel status. "0" sends Success
     * with the purchase time and token. Any other value, including a missing one, sends pay fail
     * with that state. paySuccess receives the order's trans id whether or not a purchase is
     * stored.
     */
    private void handleSuccessPayResult() {
        if (mCurrentPurchase != null) {
            String originalJson = mCurrentPurchase.getOriginalJson();
            try {
                JSONObject jsonObject = new JSONObject(originalJson);
                String purchaseState = jsonObject.optString("purchaseState", "");
                if ("0".equals(purchaseState)) {
                    uploadPayFunnel("sdk_pay_handleCallback", "330004", "Success", "", "", String.valueOf(mPurchaseSucTime), mPurchaseSucToken);
                } else {
                    uploadPayFunnel("sdk_pay_handleCallback", "330004", "pay fail", "", purchaseState, null, "");
                }
            } catch (Exception e) {
                logger.error("occur exception: %s", e);
            }
        }
        CallbackHisoka.getInstance().paySuccess(mUserOrder.getTransId());
    }

    /**
     * Chooses a toast by code. BILLING_UNAVAILABLE asks the user to sign in, 9 points to the
     * network, and ITEM_ALREADY_OWNED shows a short error only for inapp orders. Any other code is
     * shown in brackets. The game then gets payFail, and the failure funnel event carries the
     * message and code.
     */
    private void handleFailedPayResult(int resultCode, String msg) {
        logger.debug("error code: " + resultCode + ", see detail reason please check: https://developer.android.com/reference/com/android/billingclient/api/BillingClient.BillingResponseCode");
        if (resultCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            showToast("[3] You need to sign in Play Store", true);
        } else if (resultCode == 9) {
            showToast("[9] Please check your network and try again later", true);
        } else if (resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 提示有未消耗订单情况
            if (mUserOrder != null && mUserOrder.getPayType().equals("inapp")) {
                showToast("[7] pay error", false);
            }
        } else {
            showToast("[" + resultCode + "] pay error", false);
        }
        CallbackHisoka.getInstance().payFail();

        uploadPayFunnel("sdk_pay_handleCallback", "330004", "pay fail", msg, String.valueOf(resultCode), null, "");
    }

    /**
     * Runs the current runnable when the client is connected. Otherwise it creates a client if
     * there is none and starts a connection, and an OK result in clientConnectListener runs the
     * runnable. While disconnected after launchUI is done, it returns without connecting.
     */
    private void executeServiceRequest() {
        if (billingClient == null || !isBillingClientConnectSuccess) {
            if (Boolean.TRUE.equals(stepsMap.get("sdk_pay_launchUI"))) {
                logger.debug("本次支付流程已完毕，禁止继续执行请求");
                return;
            }
            logger.debug("连接谷歌服务 ...");
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            }
            billingClient.startConnection(clientConnectListener);
        } else if (mCurrentRunnable != null) {
            mCurrentRunnable.run();
        }
    }

    /**
     * Sends one funnel event keyed by the order's pay id. Nothing is sent without an order or a
     * pay id. Only the final sdk_pay_handleCallback event carries status, failure details, trans
     * ids, the stored step, product data, total retries, time and token. It is synchronized and is
     * reached from the main, worker and timer threads.
     */
    private synchronized void uploadPayFunnel(String eventName, String expeValue, String msg, String failReason, String errorCode, String transTime, String payToken) {
        try {
            logger.debug("upload pay event: " + eventName);
            if (mUserOrder != null) {
                String payId = mUserOrder.getPayId();
                if (payId == null) {
                    logger.error("no exist payId, return.");
                    return;
                }
                PayEventBean payEventBean = new PayEventBean(payId);
                if (eventName.equals("sdk_pay_handleCallback")) {
                    String transId = mUserOrder.getTransId();
                    String thirdTransId = mUserOrder.getChannelTransId();
                    String step = KarmaSDK.getInstance().getUserOrder().getStep();
                    payEventBean.setPayStatus(msg);
                    payEventBean.setFailCode(errorCode);
                    payEventBean.setFailReason(failReason);
                    payEventBean.setPlatformTransid(transId);
                    payEventBean.setThirdTransid(thirdTransId);
                    payEventBean.setStep(step);
                    payEventBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(mUserOrder));
                    payEventBean.setIap(mUserOrder.getProductId());
                    payEventBean.setRetryTimes(String.valueOf(mTotalRetryTimes));
                    payEventBean.setTransTime(transTime);
                    payEventBean.setPayToken(payToken);
                }
                GameUtils.uploadPayPunnel(KarmaSDK.getInstance().getContext(), eventName, expeValue, "SdkPayFunnel", new Gson().toJson(payEventBean));
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 尝试重试更新全局错误信息并判断是否可重试
     */
    private void retryCurrentStep(BillingResult billingResult) {
        if (!isPaying || billingClient == null) {
            logger.debug("no paying");
            return;
        }
        logger.debug("start retry current stem");

        //考虑到onBillingServiceDisconnected不会给到BillingResult，需要单独考虑
        if (billingResult == null) {
            mCurrentErrorCode = 37;
            mCurrentErrorMsg = "onBillingServiceDisconnected";
            // Code 37 marks a lost connection. Example with a configured retry count of 3: the
            // first three disconnects schedule reconnects, and the fourth ends the payment. No
            // reconnect is scheduled when the client is already ready again.
            if (mDisConnectTimes >= KarmaSDK.getInstance().getGPRetryTimes()) {
                logger.error("超过断线重连次数");
                handlePayResult(mCurrentErrorCode, mCurrentErrorMsg);
                return;
            }
            if (!billingClient.isReady()) {
                checkRetryTimes(true);
            }
        } else {
            logger.debug("billingResult: " + billingResult);
            mCurrentErrorCode = billingResult.getResponseCode();
            mCurrentErrorMsg = JsonUtil.deleteJsonFuhao(billingResult.getDebugMessage());
            // 超时、断开或服务不可用时重试，其余错误直接结束
            if (mCurrentErrorCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                    || mCurrentErrorCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                    || mCurrentErrorCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                checkRetryTimes(false);
            } else {
                handlePayResult(mCurrentErrorCode, mCurrentErrorMsg);
            }
        }
    }

    /**
     * Disconnect retries are counted here, but their limit is checked in retryCurrentStep. Other
     * retries use one counter per step, picked by the current runnable's step name and limited by
     * the configured count. Example with a limit of 2: two failed trans id requests schedule two
     * reruns, and a third ends the payment with the stored code. launchUI and unknown names are
     * neither retried nor ended here.
     */
    private void checkRetryTimes(boolean isDisConnect) {
        if (isDisConnect) {
            mDisConnectTimes += 1;
            mTotalRetryTimes += 1;
            logger.debug("断线重连次数 " + mDisConnectTimes);
            startRetry(true);
        } else {
            int gPRetryTimes = KarmaSDK.getInstance().getGPRetryTimes();
            switch (mCurrentRunnable.step) {
                case "sdk_pay_querySku":
                    if (mQuerySkuDetailTimes >= gPRetryTimes) {
                        logger.error("超过本地商品查询重连次数 " + gPRetryTimes);
                        handlePayResult(mCurrentErrorCode, mCurrentErrorMsg);
                        return;
                    }
                    mQuerySkuDetailTimes += 1;
                    mTotalRetryTimes += 1;
                    logger.debug("本地商品查询重连次数 " + mQuerySkuDetailTimes);
                    startRetry(false);
                    break;

                case "sdk_pay_getTransid":
                    if (mGetTransIdTimes >= gPRetryTimes) {
                        logger.error("超过创建订单重连次数 " + gPRetryTimes);
                        handlePayResult(mCurrentErrorCode, mCurrentErrorMsg);
                        return;
                    }
                    mGetTransIdTimes += 1;
                    mTotalRetryTimes += 1;
                    logger.debug("创建订单重连次数 " + mGetTransIdTimes);
                    startRetry(false);
                    break;
                case "sdk_pay_consume_beforePay":
                    if (mQueryPurchaseTimes >= gPRetryTimes) {
                        logger.error("超过支付前购买查询重连次数 " + gPRetryTimes);
                        handlePayResult(mCurrentErrorCode, mCurrentErrorMsg);
                        return;
                    }
                    mQueryPurchaseTimes += 1;
                    mTotalRetryTimes += 1;
                    logger.debug("支付前购买查询重连次数 " + mQueryPurchaseTimes);
                    startRetry(false);
                    break;

                case "sdk_pay_init":
                    if (mInitTimes >= gPRetryTimes) {
                        logger.error("超过初始化重连次数 " + gPRetryTimes);
                        handlePayResult(mCurrentErrorCode, mCurrentErrorMsg);
                        return;
                    }
                    mInitTimes += 1;
                    mTotalRetryTimes += 1;
                    logger.debug("初始化重连次数 " + mInitTimes);
                    startRetry(false);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("回到支付 GooglePlayActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.debug("离开 GooglePlayActivity onPause");
    }

    /**
     * Waits the configured interval, in seconds, on a new Timer thread. It then reconnects through
     * executeServiceRequest for a lost connection, or reruns the current runnable directly for a
     * failed step. Example: an interval of 3 schedules the task 3000 ms later.
     */
    private void startRetry(boolean isDisConnect) {
        int gpRetryInterval = KarmaSDK.getInstance().getGPRetryInterval();
        logger.debug("系统配置的间隔为 " + gpRetryInterval);
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                logger.debug("间隔时间已过，准备重试");
                if (isDisConnect) {
                    executeServiceRequest();
                } else {
                    if (mCurrentRunnable != null) {
                        mCurrentRunnable.run();
                    }
                }
            }
        };
        timer.schedule(timerTask, gpRetryInterval * 1000L);
    }

    /**
     * Ends the connection when the client is ready, drops the client and the connection listener,
     * and clears isPaying so that late callbacks and retries stop. handlePayResult calls it before
     * closing the screen.
     */
    public void dispose() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
        clientConnectListener = null;
        isPaying = false;
        logger.debug("谷歌释放完毕");
    }

    /**
     * The empty override keeps the back key from closing the screen. The screen closes when
     * handlePayResult calls closeActivity.
     */
    @Override
    public void onBackPressed() {
        // disable
    }

}
