/*
 * Connects a Unity game to two native SDK layers, SDKWrapper37 and KarmaSDK, from the Android
 * activity that hosts the Unity player. Unity calls the public methods by name. Each one turns
 * plain string and number arguments into the SDK's request or bean object, often posting the work
 * to the UI thread first. The SDK's callbacks answer through UnityPlayer.UnitySendMessage to the
 * game object "SDKManager", with one method name per outcome and, for most failures, a JSON string
 * holding code and message. SDKInit starts both SDKs and registers SDKWrapper37's switch and bind
 * listeners, so those events reach Unity only after it has run. SetGameResourceVersion and a
 * cached advertising id are the state that later game-event calls reuse.
 */
package com.dravavia.mythwarspuzzles;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.ADCB;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.QueryBindListCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.SlgSwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.system.RestartAppUtil;
import com.jaltevia.user.pay.util.ProductManager;
import com.unity3d.player.CustomUnityPlayer;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Replaces Unity's stock player activity so the SDK calls and lifecycle forwarding below run in
 * the same activity that owns the Unity view.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    /**
     * Log tag for most methods here; SDKCountry and SDKLanguage log under their own tags instead.
     */
    private static final String TAG = "UnityPlayerActivity";

    /**
     * Written by SetGameVersion and only logged in this class; SDKSubmitRoleInfo takes its own
     * gameVersion argument rather than reading this field.
     */
    private String GameVersion;

    /**
     * Stays "0" until Unity calls SetGameResourceVersion; SDKSendGameEvent copies the current
     * value into every event's extra JSON.
     */
    private String GameResourceVersion = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature is requested before super.onCreate and setContentView because
            // Android rejects feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // The inherited mUnityPlayer field now holds a CustomUnityPlayer, which is then made
            // the whole content view and given focus so input reaches the game.
            mUnityPlayer = new CustomUnityPlayer(this, this);
            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();
            // KarmaSDK gets its onCreate here, while SDKWrapper37 gets its onCreate only later,
            // when Unity calls SDKInit.
            KarmaSDK.getInstance().onCreate(this);
        } catch (Exception e) {
            // Any failure while creating the view or starting KarmaSDK is only printed, so the
            // activity keeps running even if the player view was never set.
            e.printStackTrace();
        }
    }

    public void SetGameVersion(String version) {
        GameVersion = version;
        Log.d(TAG, "set game version: " + GameVersion);
    }

    /**
     * Must be called before SDKSendGameEvent for events to carry the real version; events sent
     * earlier carry "0".
     */
    public void SetGameResourceVersion(String version) {
        GameResourceVersion = version;
        Log.d(TAG, "set game resource version: " + GameResourceVersion);
    }

    public void SDKInit() {
        Log.d(TAG, "start init sdk.");
        // Both SDKs are started from the UI thread, SDKWrapper37 first and KarmaSDK second, and
        // each reports success or failure to Unity under its own method names, so Unity waits on
        // two independent results.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 37 sdk
                init37SDK();

                // Karma SDK
                initKarmaSDK();
            }
        });
    }

    public void SDKLogin() {
        Log.d(TAG, "start to login");
        // Login goes only through the SDKWrapper37 path; its result arrives asynchronously through
        // On37SDKLoginSuccess or On37SDKLoginFail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 37 SDK
                loginWith37SDK();
            }
        });
    }

    private void initKarmaSDK() {
        // Uses initActivityV2 with a callback that maps success and failure to OnSDKInitSuccess
        // and OnSDKInitFail, each with a fixed Chinese status text as the message argument.
        KarmaSDK.getInstance().initActivityV2(this, new InitCB() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "init karma sdk success.");
                UnityPlayer.UnitySendMessage("SDKManager", "OnSDKInitSuccess", "初始化成功");
            }

            @Override
            public void onInitFailed() {
                Log.e(TAG, "init karma sdk failed.");
                UnityPlayer.UnitySendMessage("SDKManager", "OnSDKInitFail", "初始化失败");
            }
        });
    }

    private void loginWithKarmaSDK() {
        // A successful login forwards the SDK's result string unchanged, while a failure is
        // wrapped as JSON so Unity can read both fields from one string.
        KarmaSDK.getInstance().slgLogin(this, new SlgLoginCB() {
            @Override
            public void onSlgLoginSuccess(String result) {
                UnityPlayer.UnitySendMessage("SDKManager", "OnEmailLoginSuccess", result);
            }

            @Override
            public void onSlgLoginFailed(int code, String message) {
                // The failure JSON is built with Gson's JsonObject; for code 1001 and message "x"
                // Unity receives {"code":1001,"message":"x"}, the same shape used by the other
                // failure callbacks in this class.
                JsonObject root = new JsonObject();
                root.addProperty("code", code);
                root.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "OnEmailLoginFail", root.toString());
            }
        });
    }


    private void init37SDK() {
        // The init callback can report results to Unity, while the code below it continues
        // straight on with onCreate and listener setup.
        SDKWrapper37.getInstance().initializeSDK(this, new SDKWrapper37.InitializeCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                Log.d(TAG, "37 sdk init success: " + map);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKInitSuccess", "初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "37 sdk init failed: " + code + ", message: " + message);
                // Unlike most failures here, this one sends only the code as a decimal string, so
                // a code of -3 reaches Unity as "-3" with no message.
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKInitFail", code + "");
            }
        });

        // The wrapper's onCreate is tied to SDKInit rather than to the activity's onCreate, so it
        // runs once per SDKInit call.
        SDKWrapper37.getInstance().onCreate(this);
        // This is the only place the switch and bind listeners are installed, so logout, switch
        // and bind events are not delivered to Unity before SDKInit.
        setup37SDKCallback();
    }

    private void setup37SDKCallback() {
        // Account switching has three outcomes: logout sends the literal "logout", success
        // forwards the wrapper's result string, and failure sends the code-and-message JSON.
        SDKWrapper37.getInstance().setupSwitchCallback(new SDKWrapper37.SwitchCallback() {
            @Override
            public void onLogout() {
                Log.d(TAG, "switch result: logout");
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKLogout", "logout");
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "switch success: " + result);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKSwitchSuccess", result);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "switch result: failed, code: " + code + ", message: " + message);
                JsonObject root = new JsonObject();
                root.addProperty("code", code);
                root.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKSwitchFail", root.toString());
            }
        });

        // Only a successful bind is reported to Unity, under On37SDKBindSuccess.
        SDKWrapper37.getInstance().setupBindCallback(new SDKWrapper37.BindCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "bind result: " + result);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKBindSuccess", result);
            }
        });
    }

    private void loginWith37SDK() {
        // Success forwards the wrapper's result string unchanged; failure is logged and sent as
        // code-and-message JSON.
        SDKWrapper37.getInstance().login(this, new SDKWrapper37.LoginCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "login success: " + result);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKLoginSuccess", result);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "login failed: " + code + ", message: " + message);
                JsonObject root = new JsonObject();
                root.addProperty("code", code);
                root.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKLoginFail", root.toString());
            }
        });
    }

    /**
     * Opens the wrapper's user-center screen directly, on the calling thread.
     */
    @SuppressWarnings("unused")
    public void SDK37ShowUserCenter() {
        SDKWrapper37.getInstance().showUserCenter(this);
    }

    /**
     * Of the seven arguments, serverId, roleId, roleName, roleLevel and vip are forwarded, and the
     * wrapper's last two parameters receive null.
     */
    @SuppressWarnings("unused")
    public void SDK37EnterServer(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vip, String createTime) {
        SDKWrapper37.getInstance().enterServer(this, serverId, roleId, roleName, roleLevel, vip, null, null);
    }

    /**
     * Only serverId and roleName are forwarded, with null in the wrapper's second parameter.
     */
    @SuppressWarnings("unused")
    public void SDK37CreateRole(String serverId, String roleName, String roleLevel) {
        SDKWrapper37.getInstance().createRole(this, serverId, null, roleName);
    }

    /**
     * 上报游戏事件
     *
     * @param key 事件名
     * @param constructType 事件类型区分
     * @param remark 备注信息
     */
    @SuppressWarnings("unused")
    public void SDK37GameEvent(String key, String constructType, String remark) {
        // Passes the three strings through unchanged; nothing is reported back to Unity.
        SDKWrapper37.getInstance().reportGameEvent(key, constructType, remark);
    }

    @SuppressWarnings("unused")
    public void SDK37GetProductInfo(String productIds) {
        // productIds is a single string, and the literal "," is passed as the delimiter argument
        // for that list, so Unity sends several ids joined like "a,b".
        SDKWrapper37.getInstance().requestProductInfo(this, productIds, ",", new SDKWrapper37.RequestProductInfoCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "37 sdk get product success: " + result);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKGetProductInfoSuccess", result);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "37 sdk get product failed: " + code + ", message: " + message);
                JsonObject root = new JsonObject();
                root.addProperty("code", code);
                root.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKGetProductInfoFail", root.toString());
            }
        });
    }

    /**
     * The eleven arguments are copied one to one into a PurchaseInfo, price included as an
     * unparsed string. The result comes back as success (the wrapper's result string), cancel (the
     * literal "cancel") or failure (code-and-message JSON).
     */
    @SuppressWarnings("unused")
    public void SDK37Purchase(String roleId,     // 角色Id
                          String roleName,   // 角色名称
                          String roleLevel,  // 角色等级
                          String serverId,   // 服务器Id
                          String productId,  // 商品Id
                          String cpOrderId,  // 游戏方订单号
                          String cpProductId,   // 游戏商品号
                          String currency,   // 货币类型
                          String price,      // 价格
                          String productDescription, // 商品名称
                          String remark      // 自定义字段
    ) {
        SDKWrapper37.PurchaseInfo purchaseInfo = new SDKWrapper37.PurchaseInfo();
        purchaseInfo.roleId = roleId;
        purchaseInfo.roleName = roleName;
        purchaseInfo.roleLevel = roleLevel;
        purchaseInfo.serverId = serverId;
        purchaseInfo.productId = productId;
        purchaseInfo.cpOrderId = cpOrderId;
        purchaseInfo.cpProductId = cpProductId;
        purchaseInfo.currency = currency;
        purchaseInfo.price = price;
        purchaseInfo.productDescription = productDescription;
        purchaseInfo.remark = remark;

        SDKWrapper37.getInstance().purchase(this, purchaseInfo, new SDKWrapper37.PurchaseCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "purchase success: " + result);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKPurchaseSuccess", result);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "purchase cancel");
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKPurchaseCancel", "cancel");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "purchase failed: " + code + ", " + message);
                JsonObject root = new JsonObject();
                root.addProperty("code", code);
                root.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKPurchaseFail", root.toString());
            }
        });
    }

    @SuppressWarnings("unused")
    public void SDK37ShowFAQ() {
        // Shows the wrapper's FAQ screen; this is separate from the KarmaSDK customer-service
        // screens further down.
        SDKWrapper37.getInstance().showFAQ(this);
    }

    @SuppressWarnings("unused")
    public void SDK37SetLocalLanguage(int index) {
        // index is passed unchanged and is not range-checked here.
        SDKWrapper37.getInstance().setLocalLanguage(this, index);
    }

    // 以浏览器打开网址
    @SuppressWarnings("unused")
    public void SDK37OpenURL(String url) {
        // The URL is handed to the wrapper as-is, with no validation in this class.
        SDKWrapper37.getInstance().openURL(this, url);
    }

    // 退出游戏
    @SuppressWarnings("unused")
    public void SDK37ExitGame() {
        // Game exit through the wrapper; ExitGame further down is the separate KarmaSDK path that
        // kills the process.
        SDKWrapper37.getInstance().exitGame(this);
    }

    @SuppressWarnings("unused")
    public void SDK37QueryButtonList() {
        // Only the success callback is implemented, so Unity hears back only when the button list
        // query succeeds.
        SDKWrapper37.getInstance().queryButtonList(this, new SDKWrapper37.WrapperCallback() {

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "query button list: " + result);
                UnityPlayer.UnitySendMessage("SDKManager", "On37SDKQueryButtonListSuccess", result);
            }

        });
    }

    /**
     * Returns synchronously to Unity a Gson JSON array of the prices KarmaSDK already holds; Gson
     * renders a null list as the string "null".
     */
    public String SDKGetProductInfo() {
        List<SkuDetails> priceProducts = KarmaSDK.getInstance().getGooglePriceList();
        Gson gson = new Gson();
        return gson.toJson(priceProducts);
    }

    public void SDKGetGoogleProductInfoAsync() {
        Log.d(TAG, "start invoke SDKGetProductInfoAsync()");

        // Asynchronous form of the product query: the product list reaches Unity through
        // OnGetGoogleProductInfoSuccess, and every failure goes through
        // OnGetGoogleProductInfoFailure.
        ProductManager.requestProductAsync(this, new ProductManager.ProductRequestListener() {

            @Override
            public void onSuccess(List<SkuDetails> skuDetails) {
                try {
                    // If skuDetails is null, size() throws here and the catch below reports it as
                    // a failure with code 400, so Unity handles it like an SDK failure.
                    Log.d(TAG, "OnGetGoogleProductInfoSuccess, size: " + skuDetails.size());
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(skuDetails);
                    UnityPlayer.UnitySendMessage("SDKManager", "OnGetGoogleProductInfoSuccess", jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();

                    JsonObject json = new JsonObject();
                    // 400 is a fixed code chosen in this method for local serialization errors,
                    // and the exception's localized message becomes the message.
                    json.addProperty("code", 400);
                    json.addProperty("message", e.getLocalizedMessage());
                    UnityPlayer.UnitySendMessage("SDKManager", "OnGetGoogleProductInfoFailure", json.toString());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "OnGetGoogleProductInfoFailure, code: " + code + ", message: " + message);
                JsonObject json = new JsonObject();
                json.addProperty("code", code);
                json.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "OnGetGoogleProductInfoFailure", json.toString());
            }
        });
    }

    public void SDKSubmitRoleInfo(final String balance, final String castleLevel,
                                  final String createTime, String gameVersion, final String partyName,
                                  final String userId, final String roleId, final String roleName,
                                  final String roleLevel, final String vip, final String zoneId,
                                  final String zoneName, final String payAmount,
                                  final String payCurrency, final String payGoodsName,
                                  final String payTransId, final int dataType, final String totalCost, final String completeSeason,final String FiveStarHero) {
        // The DataBean is built and submitted on the UI thread, so the arguments are captured by
        // the posted task; gameVersion is also captured, since it is never reassigned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each string argument maps to the same-named DataBean setter, and FiveStarHero
                // goes to setFivestarHero.
                DataBean mDataBean = new DataBean();
                mDataBean.setBalance(balance);
                mDataBean.setCastleLevel(castleLevel);
                mDataBean.setCreateTime(createTime);
                mDataBean.setGameVersion(gameVersion);
                mDataBean.setPartyName(partyName);
                mDataBean.setUserId(userId);
                mDataBean.setRoleId(roleId);
                mDataBean.setRoleName(roleName);
                mDataBean.setRoleLevel(roleLevel);
                mDataBean.setVip(vip);
                mDataBean.setZoneId(zoneId);
                mDataBean.setZoneName(zoneName);
                mDataBean.setPayAmount(payAmount);
                mDataBean.setPayCurrency(payCurrency);
                mDataBean.setPayGoodsName(payGoodsName);
                mDataBean.setPayTransId(payTransId);
                mDataBean.setTotalCost(totalCost);
                mDataBean.setCompleteSeason(completeSeason);
                mDataBean.setFivestarHero(FiveStarHero);
                // dataType is passed through to submitData as the SDK's second argument and is not
                // interpreted in this class.
                KarmaSDK.getInstance().submitData(mDataBean, dataType);
            }
        });
    }

    /**
     * Cache for the wrapper's appsFlyerId value, filled on the first SDKSendGameEvent that gets a
     * non-empty id and reused by later events.
     */
    private String adid = "";

    public void SDKSendGameEvent(String key, String gameName,
                                 String userId, int serverId, int userLevel, int castleLevel,
                                 int vip, String legionId,
                                 String eventName, String extra, String gameAccount, String extra1, String extra2, String extra3) {
        // The whole event path sits in one try, so any failure in building or sending the event is
        // only logged through LogHelper and never reaches Unity.
        try {
            Log.d(TAG, "send game event: " + eventName
                    + ", platformId: " + gameName + ", roleId: "
                    + userId + ", serverId: " + serverId + ", roleLevel: " + userLevel + ", castleLevel: " + castleLevel
                    + ", vip: " + vip + ", allianceId: " + legionId + ", gameAccount: " + gameAccount);
            JsonObject extraJson = new JsonObject();
            // TextUtils.isEmpty treats both null and "" as empty; in that case the event carries
            // an object holding only the version field added below.
            if (!TextUtils.isEmpty(extra)) {
                try {
                    Gson gson = new Gson();
                    // Malformed JSON throws, the error is logged, and extraJson keeps the empty
                    // object created above, so the event is still sent.
                    extraJson = gson.fromJson(extra, JsonObject.class);
                } catch (Exception e) {
                    LogHelper.exceptionOut(e.toString());
                }
            }
            try {
                // Example: extra {"a":1} with no SetGameResourceVersion call becomes
                // {"a":1,"game_resource_version":"0"}; any failure here is logged and the event is
                // still sent.
                extraJson.addProperty("game_resource_version", GameResourceVersion);
            } catch (Exception e) {
                LogHelper.exceptionOut(e.toString());
            }

            // The id is fetched only while the cache is null or empty, so a call that got an empty
            // id is retried on the next event.
            if (TextUtils.isEmpty(adid)) {
                // 37 sdk
                adid = SDKWrapper37.getInstance().appsFlyerId(this);
            }

            // serverId, userLevel, castleLevel and vip arrive as ints and are passed as ints,
            // unlike the string-based role data in SDKSubmitRoleInfo.
            UploadDataBean uploadDataBean = new UploadDataBean(this, key, adid, gameName, userId, serverId, userLevel, castleLevel, vip, legionId, eventName, extraJson, gameAccount, extra1, extra2, extra3);
            KarmaSDK.getInstance().sendGameEvent(this, uploadDataBean);
        } catch (Exception e) {
            LogHelper.exceptionOut(e.toString());
        }
    }

    public void SDKPay(final String userId, final String productSn,
                       final String goodsName, final String orderExtraStr,
                       final double amount, final String orderType,
                       final String currency,final String serverId) {
        // The UserOrder is built and paid on the UI thread; every argument is final so the posted
        // task can capture it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserOrder mUserOrder = new UserOrder();
                mUserOrder.setUserId(userId);
                mUserOrder.setProductId(productSn);
                mUserOrder.setGoodsName(goodsName);
                mUserOrder.setMarkMsg(orderExtraStr);
                mUserOrder.setAmount(amount);
                // orderType is stored through setNoticeUrl, so the SDK reads it from the order's
                // notice-URL field.
                mUserOrder.setNoticeUrl(orderType);
                mUserOrder.setCurrency(currency);
                mUserOrder.setGiftType("1");// 礼包类型
                mUserOrder.setPayType("inapp");// 消耗型商品
                mUserOrder.setNoPlatformOrder(true);// 不走平台订单
                mUserOrder.setServerId(serverId);
                // orderExtraStr must be a JSON object with string values under "orderId" and
                // "productSn" for the platform ids to be set.
                if (orderExtraStr != null && !TextUtils.isEmpty(orderExtraStr)) {
                    try {
                        JSONObject order = new JSONObject(orderExtraStr);
                        // getString throws if "orderId" is missing, so nothing from the JSON is
                        // set; if only "productSn" is missing, payId and cpOrderId are already set
                        // before the throw. Example: {"orderId":"A1","productSn":"P9"} gives payId
                        // and cpOrderId "A1" and productSn "P9".
                        String orderSn = order.getString("orderId");

                        mUserOrder.setPayId(orderSn);
                        mUserOrder.setCpOrderId(orderSn);
                        mUserOrder.setProductSn(order.getString("productSn"));
                    } catch (Exception e) {
                        LogHelper.exceptionOut("markMsg:" + orderExtraStr + e.toString());
                    }
                }
                // Payment is started whether or not the JSON parse succeeded; success forwards the
                // SDK's result, while fail and cancel send an empty string.
                KarmaSDK.getInstance().pay(UnityPlayerActivity.this, mUserOrder,
                        new PayCB() {
                            @Override
                            public void onPaySuccess(String result) {
                                UnityPlayer.UnitySendMessage("SDKManager", "OnPurchaseSuccess", result);
                            }

                            @Override
                            public void onPayFail() {
                                UnityPlayer.UnitySendMessage("SDKManager", "OnPurchaseFail", "");
                            }

                            @Override
                            public void onPayCancel() {
                                UnityPlayer.UnitySendMessage("SDKManager", "OnPurchaseCancel", "");
                            }
                        });
            }
        });

    }

    public void SDKGetUnReadMsg() {
        // The count is requested through the shared mUnReadCB below, so every request reports
        // through the same callback.
        KarmaSDK.getInstance().getUnreadMessageCount(this, mUnReadCB);
    }

    /**
     * A single callback instance, created with the activity and reused by each SDKGetUnReadMsg
     * call.
     */
    CSUnReadCountCB mUnReadCB = new CSUnReadCountCB() {
        @Override
        public void onResult(int count) {
            // The count is sent as a decimal string, so 3 unread messages reach Unity as "3".
            UnityPlayer.UnitySendMessage("SDKManager", "OnGetServiceUnReadCount", count + "");
        }
    };

    // 显示城堡客服系统-faq列表
    public void ShowAllFaqs(String userId, String roleId, String roleLevel, String roleName, String vip, String registerTime, String serverId, String totalRecharge) {
        // The customer-service screens all fill a DataBean the same way: registerTime goes into
        // createTime, serverId into zoneId and totalRecharge into totalCost.
        DataBean mDataBean = new DataBean();
        mDataBean.setUserId(userId);
        mDataBean.setRoleId(roleId);
        mDataBean.setRoleLevel(roleLevel);
        mDataBean.setRoleName(roleName);
        mDataBean.setVip(vip);
        mDataBean.setCreateTime(registerTime);
        mDataBean.setZoneId(serverId);
        mDataBean.setTotalCost(totalRecharge);

        KarmaSDK.getInstance().showCSAllFaqs(this, mDataBean);
    }

    // 显示城堡客服系统-指定faq
    public void ShowSingleFaq(String userId, String roleId, String roleLevel, String roleName, String vip, String registerTime, String serverId, String totalRecharge, String faqSlug) {
        DataBean mDataBean = new DataBean();
        mDataBean.setUserId(userId);
        mDataBean.setRoleId(roleId);
        mDataBean.setRoleLevel(roleLevel);
        mDataBean.setRoleName(roleName);
        mDataBean.setVip(vip);
        mDataBean.setCreateTime(registerTime);
        mDataBean.setZoneId(serverId);
        mDataBean.setTotalCost(totalRecharge);
        // Same DataBean mapping as ShowAllFaqs; faqSlug is passed to the SDK separately to pick
        // the entry.
        KarmaSDK.getInstance().showCSSingleFaq(this, faqSlug, mDataBean);
    }

    // 显示城堡客服系统-faq论坛页
    public void ShowCSFaqSection(String userId, String roleId, String roleLevel, String roleName, String vip, String registerTime, String serverId, String totalRecharge) {
        DataBean mDataBean = new DataBean();
        mDataBean.setUserId(userId);
        mDataBean.setRoleId(roleId);
        mDataBean.setRoleLevel(roleLevel);
        mDataBean.setRoleName(roleName);
        mDataBean.setVip(vip);
        mDataBean.setCreateTime(registerTime);
        mDataBean.setZoneId(serverId);
        mDataBean.setTotalCost(totalRecharge);
        // The literal 1 is passed to showCSFaqSection unchanged, with no value chosen by Unity.
        KarmaSDK.getInstance().showCSFaqSection(this, 1,mDataBean);
    }

    // 显示城堡客服系统-聊天室
    public void ShowConversation(String userId, String roleId, String roleLevel, String roleName, String vip, String registerTime, String serverId, String totalRecharge) {
        DataBean mDataBean = new DataBean();
        mDataBean.setUserId(userId);
        mDataBean.setRoleId(roleId);
        mDataBean.setRoleLevel(roleLevel);
        mDataBean.setRoleName(roleName);
        mDataBean.setVip(vip);
        mDataBean.setCreateTime(registerTime);
        mDataBean.setZoneId(serverId);
        mDataBean.setTotalCost(totalRecharge);
        // Same DataBean mapping as ShowAllFaqs, opening the conversation screen instead of the FAQ
        // list.
        KarmaSDK.getInstance().showCSConversation(this, mDataBean);
    }

    public String SDKFCMToken() {
        // The messaging token comes from SDKWrapper37, not KarmaSDK, even though topic
        // subscription below goes through KarmaSDK.
        return SDKWrapper37.getInstance().getFirebaseToken(this);
    }

    /**
     * 平台分配 平台id
     */
    public String SDKAppId() {
        // Like the other GameHelp getters below, this returns synchronously on the caller's
        // thread, so Unity gets the value as the call's return.
        return GameHelp.getAppId(this);
    }

    /**
     * 平台分配 CpId
     */
    public String GetCpId() {
        return GameHelp.getCpId(this);
    }

    /**
     * AppsFlyer Id
     */
    public String GetAdjustAdid() {
        // 37 sdk
        return SDKWrapper37.getInstance().appsFlyerId(this);
    }

    public String SDKOS() {
        return GameHelp.getOs();
    }

    public String SDKOSVersion() {
        return GameHelp.getOsVersion(this);
    }

    public String SDKVersion() {
        return GameHelp.getSDKVersion();
    }

    public String GetNetWork() {
        return GameHelp.getNetWork(this);
    }

    /**
     * 国家
     */
    public String SDKCountry() {
        Log.d("!!! SDKCountry", "m");
        return GameHelp.getCountry();
    }

    /**
     * 语言
     */
    public String SDKLanguage() {
        Log.d("!!! SDKLanguage", "n");
        return GameHelp.getLanguage();
    }

    /**
     * ANDOIDID
     */
    public String GetAndroidId() {
        return GameHelp.getAndroidID(this);
    }

    /**
     * model型号
     */
    public String SDKModel() {
        return GameHelp.getModel(this);
    }

    /**
     * 设备码
     */
    public String GetGpsAdid() {
        // Returns the same GameHelp.getDeviceCode value as SDKDeviceId.
        return GameHelp.getDeviceCode();
    }

    /**
     * 平台分配 渠道 ID
     */
    public String SDKChannelId() {
        return GameHelp.getChannelId(this);
    }

    /**
     * 去商城评价
     */
    public void GoMarket(String AppPkg) {
        // Calls goMarket with only the activity; AppPkg is not passed on.
        KarmaSDK.getInstance().goMarket(this);
    }

    /**
     * 提示
     */
    public void ShowToast(String content) {
        // Toasts are shown from the UI thread, so the call is posted there; the application
        // context is used rather than the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 主题订阅
     */
    public void SubScriptToTopic(String topic){
        // The topic string is passed through unchanged; nothing is reported back to Unity.
        KarmaSDK.getInstance().subscriptToTopic(topic);
    }
    /**
     * 反订阅
     */
    public void UnSubScriptToTopic(String topic){
        KarmaSDK.getInstance().unsubscripteFromTopic(topic);
    }
    /**
     * 定时推送
     * 不论app是否存活,推送消息都能在指定的时间推送到通知栏
     * 推送的时间，具体到多少秒后，比如5代表5s后，app被杀死也能进行推送
     */
    public void SDKLocalPush(int requestCode,int sec,String title,String content,int priority){
        // Arguments are reordered for the SDK (priority, title, content, sec, requestCode) and
        // requestCode becomes a string, so requestCode 7 is registered as "7".
        KarmaSDK.getInstance().localPush(this,priority,title,content,sec,requestCode+"");
    }
    /**
     * 取消定时推送
     */
    public void SDKCancelLocalPush(int requestCode){
        // Converts requestCode the same way as SDKLocalPush, so passing 7 here targets the push
        // registered as "7".
        KarmaSDK.getInstance().cancelLocalPushOnce(this,requestCode+"");
    }

    /**
     * 取消所有定时推送
     */
    public void SDKCancelAllLocalPush(){
        KarmaSDK.getInstance().cancelAllLocalPushOnce(this);
    }

    /**
     * 设置定时推送
     * 每天指定时间的提醒，比如每天10点的推送提醒
     * 不论app是否存活,推送消息都能在指定的时间推送到通知栏
     */
    public void SDKStartLocalPushEveryDay(int hour,int min,int requestCode,String title,String content,int priority) {
        // Here requestCode stays an int while priority is converted to a string, the reverse of
        // SDKLocalPush.
        KarmaSDK.getInstance().startLocalPushEveryDay(this, hour, min, requestCode, title, content, priority+"");
    }

    /**
     * 取消定时推送,每天指定时间
     */
    public void SDKCancelLocalPushEveryDay(int requestCode){
        // Converts requestCode to a string before cancelling, even though startLocalPushEveryDay
        // received it as an int.
        KarmaSDK.getInstance().cancelLocalPushEveryDay(this,requestCode+"");
    }

    /**
     * 取消所有定时推送,每天指定时间
     */
    public void SDKCancelAllLocalPushEveryDay(int requestCode){
        // Delegates to cancelAllLocalPushEveryDay with only the activity.
        KarmaSDK.getInstance().cancelAllLocalPushEveryDay(this);
    }

    // 上报通关
    @SuppressWarnings("unused")
    public void sceneComplete(String Json) {
        // The JSON string is passed through unparsed.
        KarmaSDK.getInstance().sceneComplete(this, Json);
    }

    /**
     * 获取邀请厂分享信息
     */
    public void SDKGetInviteCode() {
        // Success sends {"InviteCode":..., "InviteUrl":...}, and failure sends the
        // code-and-message JSON.
        KarmaSDK.getInstance().getVerseInviteCode(this, new InviteCB() {
            @Override
            public void onFailed(int result, String msg) {
                JsonObject json = new JsonObject();
                json.addProperty("code", result);
                json.addProperty("message", msg);
                UnityPlayer.UnitySendMessage("SDKManager", "OnGetInviteCodeFailed", json.toString());
            }

            @Override
            public void onSuccess(String shareCode, String shareUrl) {
                JsonObject json = new JsonObject();
                json.addProperty("InviteCode", shareCode);
                json.addProperty("InviteUrl", shareUrl);
                UnityPlayer.UnitySendMessage("SDKManager", "OnGetInviteCodeSuccess", json.toString());
            }
        });
    }

    /**
     * 校验邀请信息
     */
    public void SDKReportInviteInfo(String inviteCode) {
        // Success sends an empty string, and failure sends JSON with the code only.
        KarmaSDK.getInstance().checkVerseInviteInfo(this, inviteCode, new CheckInviteCB() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage("SDKManager", "OnReportInviteCodeSuccess", "");
            }

            @Override
            public void onFail(int code, String msg) {
                JsonObject json = new JsonObject();
                json.addProperty("code", code);
                UnityPlayer.UnitySendMessage("SDKManager", "OnReportInviteCodeFailed", json.toString());
            }
        });
    }

    /**
     * 调用系统分享
     */
    public void SDKShowSysShare(String title, String content) {
        // If title or content is null, nothing is shared and nothing is sent to Unity, only a line
        // on standard output.
        if (content != null && title != null) {
            KarmaSDK.getInstance().jumpSystemShare(this, title, content);
        } else {
            System.out.println("content===" + content);
        }
    }

    public void queryBindList() {
        // Success forwards the SDK's result string; failure sends the code-and-message JSON.
        KarmaSDK.getInstance().queryBindList(new QueryBindListCB() {

            @Override
            public void onSuccess(String result) {
                UnityPlayer.UnitySendMessage("SDKManager", "OnQueryBindListSuccess", result);
            }

            @Override
            public void onFailure(int code, String message) {
                JsonObject json = new JsonObject();
                json.addProperty("code", code);
                json.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "OnQueryBindListFail", json.toString());
            }
        });
    }

    public void bindThirdUser(int uid) {
        // uid is passed after the callback; success sends an empty string rather than the SDK's
        // result.
        KarmaSDK.getInstance().bindThirdUser(this, new BindThirdCB() {

            @Override
            public void onBindSuccess(String result) {
                UnityPlayer.UnitySendMessage("SDKManager", "OnBindSuccess", "");
            }

            @Override
            public void onBindFailed(int code, String message) {
                JsonObject json = new JsonObject();
                json.addProperty("code", code);
                json.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "OnBindFail", json.toString());
            }
        }, uid);
    }

    public void unbindThirdUser(int uid) {
        // uid is passed after the callback; success sends an empty string, and failure sends the
        // code-and-message JSON.
        KarmaSDK.getInstance().unbindThirdUser(this, new UnbindThirdCB() {
            @Override
            public void onUnbindSuccess() {
                UnityPlayer.UnitySendMessage("SDKManager", "OnUnbindSuccess", "");
            }

            @Override
            public void onUnbindFailed(int code, String message) {
                JsonObject json = new JsonObject();
                json.addProperty("code", code);
                json.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "OnUnbindFail", json.toString());
            }
        }, uid);
    }

    public void switchThirdUserV2(int uid) {
        // Unlike bind, a successful switch forwards the SDK's result string to Unity.
        KarmaSDK.getInstance().switchThirdUserV2(this, new SlgSwitchUserCB() {
            @Override
            public void onSuccess(String result) {
                UnityPlayer.UnitySendMessage("SDKManager", "OnSwitchSuccess", result);
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println("switchThirdUserV2.onFailure===" + code);
                JsonObject json = new JsonObject();
                json.addProperty("code", code);
                json.addProperty("message", message);
                UnityPlayer.UnitySendMessage("SDKManager", "OnSwitchFail", json.toString());
            }
        }, uid);
    }


    /**
     * 退出game
     */
    public void ExitGame() {
        // KarmaSDK.onDestroy is called directly here because killing the process right after
        // finish() does not wait for the activity's own onDestroy.
        this.finish();
        KarmaSDK.getInstance().onDestroy(this);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public String SDKDeviceId() {
        // Same value as GetGpsAdid, both from GameHelp.getDeviceCode.
        return GameHelp.getDeviceCode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // setIntent makes later getIntent calls return the new intent before both SDKs see it.
            setIntent(intent);
            // 37 sdk
            SDKWrapper37.getInstance().onNewIntent(this, intent);

            // Karma SDK
            KarmaSDK.getInstance().onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Like the other lifecycle callbacks below, the superclass runs first, then
            // SDKWrapper37, then KarmaSDK, all in one try, so an exception from the wrapper skips
            // KarmaSDK for that event.
            super.onDestroy();
            // 37 sdk
            SDKWrapper37.getInstance().onDestroy(this);

            // Karma SDK
            KarmaSDK.getInstance().onDestroy(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            // Same order as onDestroy: superclass, then SDKWrapper37, then KarmaSDK.
            super.onPause();
            // 37 sdk
            SDKWrapper37.getInstance().onPause(this);

            // Karma SDK
            KarmaSDK.getInstance().onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            // Same order as onDestroy: superclass, then SDKWrapper37, then KarmaSDK.
            super.onResume();
            // 37 sdk
            SDKWrapper37.getInstance().onResume(this);

            // Karma SDK
            KarmaSDK.getInstance().onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        try {
            // Same order as onDestroy: superclass, then SDKWrapper37, then KarmaSDK.
            super.onRestart();
            // 37 sdk
            SDKWrapper37.getInstance().onRestart(this);

            // Karma SDK
            KarmaSDK.getInstance().onRestart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        try {
            // Same order as onDestroy: superclass, then SDKWrapper37, then KarmaSDK.
            super.onStart();
            // 37 sdk
            SDKWrapper37.getInstance().onStart(this);

            // Karma SDK
            KarmaSDK.getInstance().onStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        try {
            // Same order as onDestroy: superclass, then SDKWrapper37, then KarmaSDK.
            super.onStop();
            // 37 sdk
            SDKWrapper37.getInstance().onStop(this);

            // Karma SDK
            KarmaSDK.getInstance().onStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        try {
            // Both SDKs see every activity result before the share check below runs.
            super.onActivityResult(reqCode, resCode, data);
            // 37 sdk
            SDKWrapper37.getInstance().onActivityResult(this, reqCode, resCode, data);

            // Karma SDK
            KarmaSDK.getInstance().onActivityResult(this, reqCode, resCode, data);

            // The check matches only the request code, so any result for SHARECODE, whatever
            // resCode it carries, is reported as OnSystemShareSuccess.
            if(reqCode == SHARECODE){
                UnityPlayer.UnitySendMessage("SDKManager", "OnSystemShareSuccess", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 当前内存不足时（onTrimMemory与onLowMemory都会触发时），会先执行onTrimMemory，再执行onLowMemory；
     */
    @Override
    public void onLowMemory() {
        try {
            // Only the superclass is called here; neither SDK is told about low memory.
            super.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 当内存不足时（尚能满足保持后台应用程序存活的情况下），会触发onTrimMemory方法，提醒进行内存清理；
     * @param level 内存等级
     */
    @Override
    public void onTrimMemory(int level) {
        try {
            // Forwards the trim level to the superclass only.
            super.onTrimMemory(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Only the superclass handles configuration changes; neither SDK is told.
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Forwards focus changes to the superclass only, with exceptions printed and
            // swallowed.
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Resources resource;
    private String roleId;
    private String userId;
    private String token;
    private String extInfo;

    public void loadAd(final String unitId, final int timeout) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each ad event is forwarded to an SDKManager method of the same name; only
                // onError builds JSON, from errorCode, errorMsg and placementId. The literal 4
                // passed here is also passed by isAdValid and ShowAd.
                KarmaSDK.getInstance().loadAd(UnityPlayerActivity.this, new ADCB() {
                            @Override
                            public void onAdLoaded(String msg) {
                                UnityPlayer.UnitySendMessage("SDKManager", "onAdLoaded", msg);

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage, String placementId) {
                                JsonObject root = new JsonObject();
                                root.addProperty("errorCode", errorCode);
                                root.addProperty("errorMsg", errorMessage);
                                root.addProperty("placementId", placementId);
                                UnityPlayer.UnitySendMessage("SDKManager", "onError", root.toString());
                            }

                            @Override
                            public void onAdClicked(String msg) {
                                UnityPlayer.UnitySendMessage("SDKManager", "onAdClicked", msg);
                            }

                            @Override
                            public void onLoggingImpression(String msg) {
                                UnityPlayer.UnitySendMessage("SDKManager", "onLoggingImpression", msg);
                            }

                            @Override
                            public void onRewardedVideoCompleted(String msg) {
                                UnityPlayer.UnitySendMessage("SDKManager", "onRewardedVideoCompleted", msg);
                            }

                            @Override
                            public void onRewardedVideoClosed(String msg) {
                                UnityPlayer.UnitySendMessage("SDKManager", "onRewardedVideoClosed", msg);
                            }

                            @Override
                            public void onMopubError(String msg) {
                                UnityPlayer.UnitySendMessage("SDKManager", "onMopubError", msg);
                            }
                        },
                        unitId, 4, timeout);
            }
        });
    }
    
    public boolean isAdValid(String unitId){
        // Runs synchronously on the caller's thread and uses the same literal 4 as loadAd.
        return KarmaSDK.getInstance().isAdValid(4,unitId);
    }


    /**
     * Posted to the UI thread; results of showing arrive through the ADCB callbacks registered by
     * loadAd.
     */
    public void ShowAd(String unitId,String customData){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // unitId and customData are captured for the posted task; nothing is sent back to
                // Unity from here.
                KarmaSDK.getInstance().showAd(4,unitId,customData);
            }
        });
    }


    /**
     * 通过杀进程重启应用
     */
    public void SdkRestartApp() {
        try {
            System.out.println("[KarmaSDK] will invoke restart app by kill progress");
            // Restarts the app by killing the process, targeting this activity class; failures are
            // only printed.
            RestartAppUtil.restartByKillProcess(this, UnityPlayerActivity.class);
        } catch (Exception e) {
            System.out.println("[KarmaSDK] invoke restart app occur exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Request code that onActivityResult checks to report a finished system share to Unity.
     */
    static final int SHARECODE = 10000;

}
