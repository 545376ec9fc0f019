/*
 * Gives game code one shared SDKWrapper37 through which it initializes the RiverSDKApi platform
 * SDK, logs in, buys, reports role data and opens platform views using plain callbacks. Each call
 * forwards to RiverSDKApi. In most result handlers, code 1 means success and the result map is
 * turned into a JSON string or a single value before the caller's callback runs. The
 * switch-account and bind handlers are registered only inside initializeSDK, and they read the
 * switchCallback and bindCallback fields when a result arrives. The Firebase token and AppsFlyer
 * id are cached in fields after a successful lookup, and the lifecycle methods pass the host
 * activity's events straight through.
 */
package com.dravavia.mythwarspuzzles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKWrapper37 {

    /**
     * Shared instance, created on the first getInstance call and then held in this static field
     * for the life of the process.
     */
    private static SDKWrapper37 instance;

    private static final String TAG = "SDKWrapper37";

    /**
     * Synchronized so two threads calling at once cannot each create an instance; after the first
     * call it returns the same object.
     */
    public static synchronized SDKWrapper37 getInstance() {
        if (instance == null) {
            instance = new SDKWrapper37();
        }
        return instance;
    }

    /**
     * Starts SDK initialization and, in the same call, registers the switch-account and bind
     * handlers. They are registered right away, not after init succeeds. A null callback means
     * init results are only logged.
     */
    public void initializeSDK(final Activity activity, final InitializeCallback callback) {

        Log.d(TAG, "start init 37 sdk");

        RiverSDKApi.getInstance().sqSDKInit(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> mapResult) {
                Log.d(TAG, "37 sdk init result: " + resultCode + ", params: " + mapResult);
                // Returning here also skips the token request below, so with a null callback no
                // Firebase token is fetched after init.
                if (callback == null) {
                    Log.e(TAG, "callback is null");
                    return;
                }
                // On code 1 the raw map is passed on. Any other code reports the map's msg entry,
                // which is null if the SDK sent none.
                if (1 == resultCode) {
                    callback.onSuccess(mapResult);
                } else {
                    String error = mapResult.get("msg");
                    callback.onFailure(resultCode, error);
                }
                // Runs after either outcome and only starts an asynchronous fetch; the returned
                // value is ignored here.
                SDKWrapper37.getInstance().getFirebaseToken(activity);
            }
        });
        // The handler reads the switchCallback field when a result arrives, so setupSwitchCallback
        // may be called before or after initializeSDK and the latest value is used.
        RiverSDKApi.getInstance().sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> mapResult) {
                Log.d(TAG, "switch account result: " + resultCode + ", params: " + mapResult);
                if (switchCallback == null) {
                    Log.e(TAG, "callback is null");
                    return;
                }
                if (1 == resultCode) {
                    String isLogout = mapResult.get("isLogout");
                    // In a successful result, an isLogout value equal to the string 1 means the
                    // user logged out. Any other value, including a missing key, is treated as a
                    // new login and the whole map is sent as a JSON object string.
                    if ("1".equals(isLogout)) {
                        switchCallback.onLogout();
                    } else {
                        JSONObject jsonObject = new JSONObject(mapResult);
                        switchCallback.onSuccess(jsonObject.toString());
                    }
                } else {
                    String error = mapResult.get("msg");
                    switchCallback.onFailure(resultCode, error);
                }
            }
        });
        // Like the switch handler, this one reads bindCallback at the time a result arrives.
        RiverSDKApi.getInstance().sqSDKSetAccountBindCallback(new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> mapResult) {
                Log.d(TAG, "bind account result: " + resultCode + ", params: " + mapResult);
                if (bindCallback == null) {
                    Log.e(TAG, "callback is null");
                    return;
                }
                // Every result reaches onSuccess as the whole map in JSON form, whatever its code;
                // BindCallback has no failure method.
                JSONObject jsonObject = new JSONObject(mapResult);
                bindCallback.onSuccess(jsonObject.toString());
            }
        });
    }

    /**
     * Set through setupSwitchCallback; while null, switch-account results are only logged.
     */
    private SwitchCallback switchCallback = null;

    public void setupSwitchCallback(final SwitchCallback callback) {
        switchCallback = callback;
    }

    /**
     * Set through setupBindCallback; while null, bind results are only logged.
     */
    private BindCallback bindCallback = null;

    public void setupBindCallback(final BindCallback callback) {
        bindCallback = callback;
    }

    /**
     * Starts the SDK's automatic login. On code 1 the caller gets the full result map as a JSON
     * object string, so its keys are whatever the SDK returned.
     */
    public void login(final Activity activity, final LoginCallback callback) {

        Log.d(TAG, "start auto login");

        RiverSDKApi.getInstance().sqSDKAutoLogin(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                Log.d(TAG, "auto login result: " + resultCode + ", params: " + params);
                if (callback == null) {
                    Log.e(TAG, "callback is null");
                    return;
                }
                if (1 == resultCode) {
                    JSONObject jsonObject = new JSONObject(params);
                    callback.onSuccess(jsonObject.toString());
                } else {
                    String errorMsg = params.get("msg");
                    callback.onFailure(resultCode, errorMsg);
                }
            }
        });
    }

    /**
     * Logout success carries no data; failure passes the SDK's code and its msg entry.
     */
    public void logout(final Activity activity, final LogoutCallback callback) {
        RiverSDKApi.getInstance().sqSDKLogout(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                Log.d(TAG, "logout result: " + resultCode + ", params: " + params);
                if (callback == null) {
                    Log.e(TAG, "callback is null");
                    return;
                }
                if (1 == resultCode) {
                    callback.onSuccess();
                } else {
                    String errorMsg = params.get("msg");
                    callback.onFailure(resultCode, errorMsg);
                }
            }
        });
    }

    /**
     * The view callbacks only log, so callers get no notice when the user center opens or closes.
     */
    public void showUserCenter(final Activity activity) {

        Log.d(TAG, "start show user center");

        RiverSDKApi.getInstance().sqSDKPresentUserCenterView(activity, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.d(TAG, "user center: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.d(TAG, "user center: onViewDismiss");
            }
        });
    }

    /**
     * Every argument is a string, and null arguments are left out of the bundle rather than stored
     * as null. serverId is sent under the key serverCode.
     */
    public void enterServer(final Activity activity,
                            final String serverId,
                            final String roleId,
                            final String roleName,
                            final String roleLevel,
                            final String vipLevel,
                            final String diamonds,
                            final String castleLevel) {
        Bundle params = new Bundle();
        if (serverId != null) {
            params.putString("serverCode", serverId);
        }
        if (roleId != null) {
            params.putString("roleId", roleId);
        }
        if (roleName != null) {
            params.putString("roleName", roleName);
        }
        if (roleLevel != null) {
            params.putString("roleLevel", roleLevel);
        }
        if (vipLevel != null) {
            params.putString("vipLevel", vipLevel);
        }
        if (diamonds != null) {
            params.putString("diamonds", diamonds);
        }
        if (castleLevel != null) {
            params.putString("castleLevel", castleLevel);
        }
        Log.d(TAG, "enter server: " + params);
        RiverSDKApi.getInstance().sqSDKReportServerCode(activity, params);
    }

    /**
     * @param eventName  事件名称
     * @param eventType  事件类型
     * @param eventValue 事件内容
     */
    public void reportGameEvent(final String eventName,
                                final String eventType,
                                final String eventValue) {
        Log.d(TAG, "report game event: " + eventName + ", name: " + eventType + ", value: " + eventValue);
        RiverSDKApi.getInstance().sqSDKTrackGameEvent(eventName, eventType, eventValue);
    }

    /**
     * Unlike enterServer, the values go to the SDK as separate arguments, so null values are
     * passed through rather than dropped.
     */
    public void createRole(final Activity activity,
                           final String serverId,
                           final String roleId,
                           final String roleName) {
        Log.d(TAG, "create role: " + serverId + ", roleId: " + roleId + ", roleName: " + roleName);
        RiverSDKApi.getInstance().sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
    }

    /**
     * skuList is cut with String.split, so separator is a regular expression. For example, ","
     * turns "a,b,c" into [a, b, c], while a separator such as | or . has to be escaped. Trailing
     * empty pieces are dropped, and both strings must be non-null.
     */
    public void requestProductInfo(final Activity activity,
                                   final String skuList,
                                   final String separator,
                                   final RequestProductInfoCallback callback) {

        Log.d(TAG, "start request product list: " + skuList);

        String[] skus = skuList.split(separator);
        // Arrays.asList gives a fixed-size view of the array, so it is copied into a growable
        // ArrayList before being passed on.
        ArrayList<String> productList = new ArrayList<>(Arrays.asList(skus));
        RiverSDKApi.getInstance().sqSDKRequestGoogleSkuDetail(
                activity,
                1,
                productList,
                new SDKCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> params) {
                        Log.d(TAG, "request product list result: " + resultCode + ", params: " + params);
                        if (callback == null) {
                            Log.e(TAG, "callback is null");
                            return;
                        }
                        // Only code 1 is converted, and the conversion itself can still end in
                        // onFailure with code -1.
                        if (1 == resultCode) {
                            processRequestProductInfoResponse(callback, params);
                        } else {
                            String errorMsg = params.get("msg");
                            callback.onFailure(resultCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Converts the SDK's map of per-SKU JSON strings into the JSON array string the game reads.
     * Map keys are ignored, and each product's id is taken from inside its JSON value. Entries
     * follow the map's iteration order, and an empty map gives the string [].
     */
    private void processRequestProductInfoResponse(final RequestProductInfoCallback callback,
                                                       final Map<String, String> params) {

        // The empty start value is never delivered: a failed conversion returns before onSuccess,
        // and a successful one writes at least "[]".
        String productInfo = "";
        // Any failure in this block, whether a value that is not JSON or an unparsable price,
        // drops every product and is reported through onFailure.
        try {

            /*
             * 37平台返回商品信息的说明
             *
             *  获取到的 params 格式为:
             *  {sku_id : {
             *               "productId": "com.kingsgame.ub01",
             *               "description": "50 diamonds",
             *               "title": "Diamond pack",
             *               "price": "$0.99",
             *               "currencyCode": "USD",
             *               "priceMicros": "990000",
             *               "type": "inapp"
             *            },
             *  sku_id : {
             *               "productId": "com.kingsgame.ub01",
             *               "description": "50 diamonds",
             *               "title": "Diamond pack",
             *               "price": "$0.99",
             *               "currencyCode": "USD",
             *               "priceMicros": "990000",
             *               "type": "inapp"
             *            }}
             *
             * 需要转换为游戏要求的json格式
             * 转换后的格式为:
             *  [
             *    {"mSku":"com.kingsgame.ub06","mPriceUI":"$4.99","mType":"inapp","mAmout":"4.99","mPriceCurrencyCode":"USD"},
             *    {"mSku":"com.kingsgame.com","mPriceUI":"$19.99","mType":"inapp","mAmout":"19.99","mPriceCurrencyCode":"USD"}
             *   ]
             */
            List<JSONObject> results = new ArrayList<>();
            for (Map.Entry<String, String> productInfoEntry : params.entrySet()) {

                // 37平台返回的产品信息
                String sku37Info = productInfoEntry.getValue();
                // A null value is skipped on its own without failing the batch.
                if (sku37Info == null) {
                    continue;
                }
                JSONObject json37Object = new JSONObject(sku37Info);
                // optString returns an empty string for a missing key, so absent text fields
                // become "" instead of throwing.
                String productId = json37Object.optString("productId");
                String productDes = json37Object.optString("description");
                String productTitle = json37Object.optString("title");
                String price = json37Object.optString("price");
                String currencyCode = json37Object.optString("currencyCode");
                // A missing priceMicros becomes an empty string, and Double.parseDouble rejects it
                // below, which fails the whole conversion.
                String priceMicros = json37Object.optString("priceMicros");
                String type = json37Object.optString("type");

                // 游戏要求的产品信息
                JSONObject newJsonObj = new JSONObject();
                newJsonObj.put("mSku", productId);
                newJsonObj.put("mPriceUI", price);
                newJsonObj.put("mType", type);
                newJsonObj.put("mPriceCurrencyCode", currencyCode);
                // Dividing micro-units by one million gives the amount. For example, 990000
                // becomes 0.99 and is written "0.99", 4990000 gives "4.99", and a whole amount
                // such as 1000000 gives "1.0".
                newJsonObj.put("mAmout", Double.toString(Double.parseDouble(priceMicros) / 1000000));
                results.add(newJsonObj);
            }

            // JSONArray built from the list keeps each JSONObject as an element, in list order.
            JSONArray dataArray = new JSONArray(results);
            productInfo = dataArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Every conversion error uses code -1, with the exception's text as the message.
            callback.onFailure(-1, e.toString());
            return;
        }

        callback.onSuccess(productInfo);
    }

    /**
     * Unlike the other callbacks, success here receives the raw result map instead of a JSON
     * string.
     */
    public interface InitializeCallback {
        void onSuccess(final Map<String, String> params);

        void onFailure(int errorCode, final String errorMsg);
    }

    public interface LoginCallback {
        void onSuccess(final String mapJson);

        void onFailure(int errorCode, final String errorMsg);
    }

    public interface LogoutCallback {
        void onSuccess();

        void onFailure(int errorCode, final String errorMsg);
    }

    /**
     * onLogout is used when a successful switch result carries isLogout 1; otherwise onSuccess
     * gets the result as JSON.
     */
    public interface SwitchCallback {
        void onSuccess(final String loginResultJson);

        void onLogout();

        void onFailure(int errorCode, final String errorMsg);
    }

    public interface BindCallback {
        void onSuccess(final String loginResultJson);
    }

    /**
     * onSuccess receives the converted product array as a JSON string.
     */
    public interface RequestProductInfoCallback {
        void onSuccess(final String productInfo);

        void onFailure(int errorCode, final String errorMsg);
    }


    /**
     * 购买的商品
     */
    public static class PurchaseInfo {

        // 角色id
        public String roleId;

        // 角色名称
        public String roleName;

        // 角色等级
        public String roleLevel;

        // 游戏设置的serverId
        public String serverId;

        // 商品的productId
        public String productId;

        // 设置的cp订单的id
        public String cpOrderId;

        // cp的商品id
        public String cpProductId;

        // 币种, 例如: USD
        public String currency;

        // 商品价格, 例如: 9.99
        public String price;

        // 商品描述
        public String productDescription;

        // 游戏传递的其他信息
        public String remark;
    }

    /**
     * Maps three outcomes: code 1 calls onSuccess, code -1 calls onCancel, and any other code
     * calls onFailure.
     */
    public interface PurchaseCallback {
        void onCancel();

        void onSuccess(final String productId);

        void onFailure(int errorCode, final String errorMsg);
    }

    /**
     * 购买商品
     */
    public void purchase(final Activity activity,
                         final PurchaseInfo purchaseInfo,
                         final PurchaseCallback callback) {

        // 检查商品信息
        if (purchaseInfo == null) {
            // A null purchaseInfo fails at once with code -1 and never reaches the SDK.
            Log.e(TAG, "purchaseInfo is null");
            if (callback != null) {
                callback.onFailure(-1, "purchaseInfo is null");
            }
            return;
        }

        // 设置购买信息
        Bundle params = new Bundle();
        // purchaseType is always set, as an int. The fields below are added only when non-null,
        // and currency, price and productDescription go under the keys tagCurrency, tagMoney and
        // productDesc.
        params.putInt("purchaseType", 1);
        if (purchaseInfo.roleId != null) {
            params.putString("roleId", purchaseInfo.roleId);
        }
        if (purchaseInfo.roleName != null) {
            params.putString("roleName", purchaseInfo.roleName);
        }
        if (purchaseInfo.roleLevel != null) {
            params.putString("roleLevel", purchaseInfo.roleLevel);
        }
        if (purchaseInfo.serverId != null) {
            params.putString("serverId", purchaseInfo.serverId);
        }
        if (purchaseInfo.productId != null) {
            params.putString("productId", purchaseInfo.productId);
        }
        if (purchaseInfo.cpOrderId != null) {
            params.putString("cpOrderId", purchaseInfo.cpOrderId);
        }
        if (purchaseInfo.cpProductId != null) {
            params.putString("cpProductId", purchaseInfo.cpProductId);
        }
        if (purchaseInfo.currency != null) {
            params.putString("tagCurrency", purchaseInfo.currency);
        }
        if (purchaseInfo.price != null) {
            params.putString("tagMoney", purchaseInfo.price);
        }
        if (purchaseInfo.productDescription != null) {
            params.putString("productDesc", purchaseInfo.productDescription);
        }
        if (purchaseInfo.remark != null) {
            params.putString("remark", purchaseInfo.remark);
        }

        Log.d(TAG, "start purchase: " + params);

        // The handler's params parameter shadows the Bundle above, so inside the handler params is
        // the SDK's result map.
        RiverSDKApi.getInstance().sqSDKInAppPurchase(activity, params, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                Log.d(TAG, "purchase result: " + resultCode + ", params: " + params);
                if (callback == null) {
                    Log.e(TAG, "callback is null");
                    return;
                }
                if (1 == resultCode) {
                    // The id passed to onSuccess comes from the result map, not from purchaseInfo,
                    // and is null if the map lacks it.
                    String productId = params.get("productId");
                    callback.onSuccess(productId);
                } else if (-1 == resultCode) {
                    // 取消购买
                    callback.onCancel();
                } else {
                    // 其他错误信息
                    String errorCodeStr = params.get("errorCode");
                    // Unlike the other handlers, this one reads the failure message from errorMsg,
                    // not msg.
                    String errorMsg = params.get("errorMsg");
                    // The failure code prefers errorCode parsed as an int and falls back to
                    // resultCode when it is missing or not numeric. For example, resultCode 3 with
                    // errorCode "1002" reports 1002, and with no errorCode it reports 3.
                    int errorCode = resultCode;
                    try {
                        errorCode = Integer.parseInt(errorCodeStr);
                    } catch (Exception e) {
                        // just ignore
                    }
                    callback.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * As with showUserCenter, the view callbacks only log.
     */
    public void showFAQ(final Activity activity) {
        RiverSDKApi.getInstance().sqSDKPresentFAQView(activity, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.d(TAG, "faq view show");
            }

            @Override
            public void onViewDismiss() {
                Log.d(TAG, "faq view dismiss");
            }
        });
    }

    // fcm token
    private String fcmToken = null;

    /**
     * Returns the cached token and, while none is cached, starts an asynchronous request that
     * stores it later. So the first call returns null, and each call made before the result
     * arrives starts another request. A result without an fcmToken key leaves the cache null, and
     * the next call tries again.
     */
    public String getFirebaseToken(final Activity activity) {

        if (fcmToken == null) {

            Log.d(TAG, "start request fcm token");

            RiverSDKApi.getInstance().sqSDKGetFirebaseToken(activity, new SDKCallback() {
                @Override
                public void onResult(int resultCode, Map<String, String> params) {
                    Log.d(TAG, "request fcm token result: " + resultCode + ", params: " + params);
                    // Only the key's presence is checked, not resultCode, so a token sent with any
                    // code is cached.
                    if (params.containsKey("fcmToken")) {
                        fcmToken = params.get("fcmToken");
                    }
                }
            });
        }

        return fcmToken;
    }

    public interface BindPlatformCallback {
        void onSuccess(final String loginResultJson);

        void onFailure(int errorCode, final String errorMsg);
    }

    /**
     * type 0 binds a Google account and 1 binds a Facebook account; any other value fails with -1
     * without calling the SDK. On code 1 the result map comes back as JSON.
     */
    public void bindPlatform(final Activity activity,
                             final int type,
                             final BindPlatformCallback callback) {

        UserType userType;
        if (type == 0) {
            // Google绑定
            userType = UserType.GOOGLE_TYPE;
        } else if (type == 1) {
            // Facebook绑定
            userType = UserType.FACEBOOK_TYPE;
        } else {
            Log.e(TAG, "mismatch type: " + type);
            if (callback != null) {
                callback.onFailure(-1, "mismatch type: " + type);
            }
            return;
        }

        RiverSDKApi.getInstance().sqSDKBindPlatform(activity, userType, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                Log.d(TAG, "bind platform result: " + resultCode + ", params: " + params);
                if (callback == null) {
                    Log.e(TAG, "callback is null");
                    return;
                }
                if (1 == resultCode) {
                    JSONObject jsonObject = new JSONObject(params);
                    callback.onSuccess(jsonObject.toString());
                } else {
                    String errorMsg = params.get("msg");
                    callback.onFailure(resultCode, errorMsg);
                }
            }
        });
    }

    /**
     * languageId goes to the SDK unchanged and is not checked here.
     */
    public void setLocalLanguage(final Activity activity, final int languageId) {
        RiverSDKApi.getInstance().sqSDKSetLocalLanguage(activity, languageId);
    }

    /**
     * Cached AppsFlyer UID; it stays null until a lookup returns a non-null value.
     */
    private String appsFlyerId = null;

    /**
     * Looks up AppsFlyerLib by reflection, so this class has no compile-time dependency on it. If
     * the class or a method is missing, or a call throws, the stack trace is printed and an empty
     * string is returned. If the UID call returns null, null is returned and nothing is cached, so
     * later calls look it up again.
     */
    public String appsFlyerId(final Activity activity) {
        if (appsFlyerId != null) {
            return appsFlyerId;
        }
        try {
            Class appsFlyerLibClass = Class.forName("com.appsflyer.AppsFlyerLib");
            Method getInstance = appsFlyerLibClass.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            Object appsFlyerLib = getInstance.invoke(null);
            // getAppsFlyerUID takes a Context, and the activity is passed as that Context.
            Method getAppsFlyerUID = appsFlyerLibClass.getMethod("getAppsFlyerUID", Context.class);
            appsFlyerId = (String) getAppsFlyerUID.invoke(appsFlyerLib, activity);
            return appsFlyerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The link goes to the SDK as given, and the view callbacks only log.
     */
    public void openURL(final Activity activity, final String url) {

        Log.d(TAG, "open url: " + url);
        RiverSDKApi.getInstance().sqSDKOpenLink(activity, url, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.d(TAG, "open url view show");
            }

            @Override
            public void onViewDismiss() {
                Log.d(TAG, "open url view dismiss");
            }
        });
    }

    /**
     * The exit result is only logged; nothing here finishes the activity or ends the process.
     */
    public void exitGame(final Activity activity) {

        Log.d(TAG, "exit game");

        RiverSDKApi.getInstance().sqSDKExitGame(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> resultParams) {
                Log.d(TAG, "exit game result code: " + resultCode + ", params: " + resultParams);
            }
        });
    }

    /**
     * A success-only callback, because queryButtonList never reports failure.
     */
    public interface WrapperCallback {
        void onSuccess(final String jsonString);
    }

    /**
     * Passes the list entry on whatever the result code; it is null if the map has no list key.
     */
    public void queryButtonList(final Activity activity, final WrapperCallback callback) {

        Log.d(TAG, "query button list");

        RiverSDKApi.getInstance().sqSDKGetButtonList(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> resultParams) {
                Log.d(TAG, "query button list: " + resultCode + ", params: " + resultParams);
                String data = resultParams.get("list");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * This method and the ones below forward the host activity's lifecycle events to RiverSDKApi
     * unchanged. They take effect only if the activity calls each one from its matching override.
     */
    public void onCreate(Activity activity) {
        RiverSDKApi.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        RiverSDKApi.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        RiverSDKApi.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        RiverSDKApi.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        RiverSDKApi.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        RiverSDKApi.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        RiverSDKApi.getInstance().onRestart(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        RiverSDKApi.getInstance().onNewIntent(activity, intent);
    }

    /**
     * requestCode, resultCode and data pass through as received, with no filtering by request code
     * here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RiverSDKApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
