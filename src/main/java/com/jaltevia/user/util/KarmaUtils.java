/*
 * Static helpers for the SDK's payment and login flow: they build the extras and JSON payload for
 * an order, open activities that carry an order, and report a failed launch to the game's callback
 * and the pay funnel. They read failed purchase rows from the local database and upload them as
 * one batch. Google billing calls are forwarded by reflection to a class looked up by name. The
 * static flag bHasHistoryFailData is shared between getFailOrderFromDB and reportFailData: once a
 * history query finds no rows, later history queries are skipped for the rest of the process.
 */
package com.jaltevia.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.GetPriceCB;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.bean.KarmaOrderBean;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.widget.KarmaProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助工具类
 *
 */
public class KarmaUtils {

    /**
     * One logger shared by every helper here; most failures are only logged at error level, not
     * rethrown.
     */
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Starts true so the first history query runs. Only getFailOrderFromDB writes it, and only to
     * set it false, so once cleared it stays false for the life of the process.
     */
    private static boolean bHasHistoryFailData = true;

    /**
     * 支付成功后把充值成功所需的信息存入Bundle
     *
     * @param orderId 订单号
     * @param payId 计费点ID
     * @param markMsg 扩展字段
     * @param money 交易金额
     * @return
     */
    public static Bundle getSuccessBundle(String orderId, String payId,
                                          String markMsg, int money) {
        // The keys are indices into Params.CONSTVALUE, so readers must use the same indices. The
        // amount is stored with putInt, so readers must fetch it with getInt.
        Bundle bundle = new Bundle();
        bundle.putString(Params.CONSTVALUE[19], orderId);
        bundle.putString(Params.CONSTVALUE[21], payId);
        bundle.putString(Params.CONSTVALUE[16], markMsg);
        bundle.putInt(Params.CONSTVALUE[22], money);
        return bundle;
    }

    /**
     * 功能：组装订单developPayload数据
     *
     * @param userOrder
     * @return
     */
    public static String getDevelopPayload(final UserOrder userOrder) {
        // Starts empty, so a null order or a failure while building the JSON returns an empty
        // string rather than null.
        String result = "";
        if (userOrder != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("transId", userOrder.getTransId());
                jsonObject.put("appName", userOrder.getAppName());
                jsonObject.put("cpName", userOrder.getCpName());
                jsonObject.put("goodsName", userOrder.getGoodsName());
                jsonObject.put("userId", userOrder.getUserId());
                jsonObject.put("deviceId", GameHelp.getDeviceCode());
                // The CP payload becomes a nested object when markMsg parses as a JSON object, and
                // stays a plain string otherwise. For example, {"productSn":"A1"} is nested, while
                // abc stays "abc".
                jsonObject.put("cpPayload", optimizeCpPayload(userOrder.getMarkMsg()));

                // Role and version fields are added only after KarmaSDK.mDataBean has been set;
                // before that, the payload simply lacks these keys.
                if (KarmaSDK.mDataBean != null) {
                    jsonObject.put("gameVer", KarmaSDK.mDataBean.getGameVersion()); // 当前游戏版本号
                    jsonObject.put("roleId", KarmaSDK.mDataBean.getRoleId()); // 游戏内角色ID
                    jsonObject.put("roleLevel", KarmaSDK.mDataBean.getRoleLevel()); // 当前角色等级
                    jsonObject.put("castleLevel", KarmaSDK.mDataBean.getCastleLevel()); // 王城等级
                }

                jsonObject.put("amount", userOrder.getAmount());
                jsonObject.put("currency", userOrder.getCurrency());
                jsonObject.put("notice", userOrder.getNoticeUrl());
                jsonObject.put("servId", userOrder.getServerId());
                jsonObject.put("productId", userOrder.getProductId());
                jsonObject.put("payId", userOrder.getPayId());
                jsonObject.put("payType", userOrder.getPayType());

                result = jsonObject.toString();
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
        return result;
    }

    /**
     * 拆分CP数据是否含有JSON格式
     *
     * @param markMsg
     * @return
     */
    public static Object optimizeCpPayload(String markMsg){
        // JSONObject's constructor throws for any text that is not a JSON object, including a JSON
        // array. The exception is logged and the input returned unchanged, so every plain-string
        // payload leaves an error log entry.
        try {
            return new JSONObject(markMsg);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            return markMsg;
        }
    }

    /**
     * 功能：携带Bundle参数打开activity
     *
     * @param activity
     * @param destActivity
     * @param keys
     * @param values
     * @param serializable
     */
    public static void openActivity(Activity activity,
                                    Class<?> destActivity, String[] keys, String[] values,
                                    Serializable serializable) {
        // Any exception from building or starting the intent, such as an activity missing from the
        // manifest, is caught below, and the caller sees no exception.
        try {
            Intent intent = new Intent();
            intent.setClass(activity, destActivity);
            Bundle bundle = new Bundle();
            // String extras are copied only when both arrays are present and the same length. With
            // 2 keys and 3 values, no string extras are added at all, not just the matching ones.
            if (keys != null && values != null && keys.length == values.length) {
                int len = keys.length;
                for (int i = 0; i < len; i++) {
                    bundle.putString(keys[i], values[i]);
                }
            }
            if (serializable != null) {
                // The order goes under a fixed CONSTVALUE key, which the target activity must read
                // back with the same key.
                bundle.putSerializable(Params.CONSTVALUE[70], serializable);
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            // The failure path treats the serializable extra as a UserOrder. Without an order,
            // only the log entry is made.
            UserOrder userOrder = (UserOrder) serializable;
            if (userOrder != null) {
                String payId = userOrder.getPayId();
                //回调对接方支付失败
                CallbackHisoka.getInstance().payFail();
                if (payId != null) {
                    String transId = userOrder.getTransId();
                    if (transId == null) {
                        // A missing platform transaction id is replaced by a fixed Params constant
                        // so the event field is never null.
                        transId = Params.CONSTVALUE[101];
                    }
                    //生成并打点订单事件
                    PayEventBean event = new PayEventBean(payId);
                    event.setPayStatus(Params.CONSTVALUE[17]);
                    event.setPlatformTransid(transId);
                    event.setThirdTransid(Params.CONSTVALUE[101]);
                    event.setStep(Params.CONSTVALUE[320]);
                    // Failure code "32" together with the step constant marks this event as a
                    // failure to launch the payment screen. The exception text goes through
                    // JsonUtil.deleteJsonFuhao before it is stored in the event.
                    event.setFailCode("32");
                    event.setFailReason(JsonUtil.deleteJsonFuhao(e.toString()));
                    event.setProductSn(getProductSnByMarkMsg(userOrder));
                    event.setIap(userOrder.getProductId());
                    event.setRetryTimes("0");
                    // The event is serialized with Gson and uploaded under the fixed funnel name
                    // and event id shown.
                    GameUtils.uploadPayPunnel(activity, "sdk_pay_handleCallback",
                            "330004",
                            "SdkPayFunnel",
                            new Gson().toJson(event));
                }
            }
        }
    }

    /**
     * Same steps as openActivity, except that a launch failure is reported to the game through
     * payVerseFail instead of payFail.
     */
    public static void openVerseActivity(Activity activity,
                                         Class<?> destActivity, String[] keys, String[] values,
                                         Serializable serializable) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, destActivity);
            Bundle bundle = new Bundle();
            if (keys != null && values != null && keys.length == values.length) {
                int len = keys.length;
                for (int i = 0; i < len; i++) {
                    bundle.putString(keys[i], values[i]);
                }
            }
            if (serializable != null) {
                bundle.putSerializable(Params.CONSTVALUE[70], serializable);
            }
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            UserOrder userOrder = (UserOrder) serializable;
            if (userOrder != null) {
                String payId = userOrder.getPayId();
                CallbackHisoka.getInstance().payVerseFail();
                if (payId != null) {
                    String transId = userOrder.getTransId();
                    if (transId == null) {
                        transId = Params.CONSTVALUE[101];
                    }
                    //生成并打点订单事件
                    PayEventBean event = new PayEventBean(payId);
                    event.setPayStatus(Params.CONSTVALUE[17]);
                    event.setPlatformTransid(transId);
                    event.setThirdTransid(Params.CONSTVALUE[101]);
                    event.setStep(Params.CONSTVALUE[320]);
                    event.setFailCode("32");
                    event.setFailReason(JsonUtil.deleteJsonFuhao(e.toString()));
                    event.setProductSn(getProductSnByMarkMsg(userOrder));
                    event.setIap(userOrder.getProductId());
                    event.setRetryTimes("0");
                    GameUtils.uploadPayPunnel(activity, "sdk_pay_handleCallback",
                            "330004",
                            "SdkPayFunnel",
                            new Gson().toJson(event));
                }
            }
        }
    }

    /**
     * 功能：从本地数据库读取历史或本次的失败订单数据
     *
     * @param dataList
     */
    private static void getFailOrderFromDB(ArrayList<HashMap<String, String>> dataList, boolean bIsHistory) {

        // The label only distinguishes history reads from current reads in the debug log.
        String strDescribe = bIsHistory ? "历史失败" : "本次失败";
        if (bIsHistory) {
            // Skips the database entirely once an earlier history read found the table empty.
            if (!bHasHistoryFailData) {
                logger.debug("已经没有历史失败数据了，跳过查询");
                return;
            }
        }
        // The same table is queried in both modes; the boolean passed to queryTable chooses
        // history rows or current rows. A null cursor simply yields no rows.
        Cursor cursor = KarmaSDK.getInstance()
                .getDatabase(KarmaSDK.getInstance().getContext())
                .queryTable(Params.CONSTVALUE[95], bIsHistory);
        // nIndex is incremented before the limit test. On the 21st row it reaches 21 and the loop
        // breaks before reading that row, so at most 20 rows are added per call.
        long nIndex = 0;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    logger.debug(new StringBuilder(strDescribe).append("插入").toString());
                    nIndex++;
                    // 每次最多读取20条
                    if (nIndex > 20) {
                        break;
                    }
                    // If a column is absent, getColumnIndex gives -1 and getString throws. The
                    // catch below then ends the read, and rows already added stay in dataList.
                    String order = cursor.getString(cursor
                            .getColumnIndex(Params.CONSTVALUE[204]));
                    String developerPayload = cursor.getString(cursor
                            .getColumnIndex(Params.CONSTVALUE[150]));
                    String purchaseData = cursor.getString(cursor
                            .getColumnIndex(Params.CONSTVALUE[236]));


                    HashMap<String, String> map = null;
                    // Rows from the current session are added with no expiry check.
                    if (!bIsHistory) {
                        map = new HashMap<String, String>();
                        map.put(Params.CONSTVALUE[204], order);
                        map.put(Params.CONSTVALUE[150], developerPayload);
                        map.put(Params.CONSTVALUE[236], purchaseData);
                        dataList.add(map);
                        continue;
                    }

                    /*如果是是历史失败数据，需要判断该数据是否订单是否过期*/
                    if (GameHelp.isOrderValid(order, 7)) {
                        map = new HashMap<String, String>();
                        map.put(Params.CONSTVALUE[204], order);
                        map.put(Params.CONSTVALUE[150], developerPayload);
                        map.put(Params.CONSTVALUE[236], purchaseData);
                        dataList.add(map);
                    } else {
                        logger.debug("删除过期的google订单" + order);
                        // Deletion needs the SDK context; without it, the stale row stays and is
                        // checked again on the next read.
                        Context context = KarmaSDK.getInstance().getContext();
                        if (context != null) {
                            KarmaSDK.getInstance()
                                    .getDatabase(context)
                                    .deleteOneData(Params.CONSTVALUE[95],
                                            order);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // The finally block closes the cursor on every path, including the early break and an
            // exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        logger.debug(new StringBuilder(strDescribe).append(" 共有 ").append(nIndex).append(" 条").toString());
        // The flag is cleared only when the history query visited no rows at all. A read whose
        // rows were all expired and deleted still leaves it set, and the next read finds the table
        // empty and clears it.
        if (bIsHistory) {
            if (nIndex == 0) {
                bHasHistoryFailData = false;
            }
        }

    }

    /**
     * 功能：获取用户订单号
     *
     * @return
     */
    public static KarmaOrderBean getUserOrderNumber() {
        // The order-number request is made with no parameters. On code 200, the message field is
        // itself parsed as JSON and the order id read from inside it. Any other code gives a bean
        // with a null order id. No response, or a message that is not JSON, returns null.
        try {
            JSONObject jsonObject = ConnectionNet.connectService(new StringBuilder(String.valueOf(GameHelp.getUserUrl())).append(Params.INTERFACE[6]).toString(), null, KarmaSDK.getInstance().getContext());
            if (jsonObject != null) {
                int code = jsonObject.optInt(Params.CONSTVALUE[26]);
                String message = jsonObject.optString(Params.CONSTVALUE[27]);
                if (code == 200) {
                    String orderId = new JSONObject(message).optString(Params.CONSTVALUE[62], "");
                    return new KarmaOrderBean(code, message, orderId);
                } else {
                    return new KarmaOrderBean(code, message, null);
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }

        return null;
    }

    /**
     * 功能：上报失败订单
     */
    public static void reportFailData(Activity activity) {

        /*从本地数据库获取历史失败数据*/
        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        // History rows are read first, then current rows, so one upload holds at most 40 rows: 20
        // from each read.
        getFailOrderFromDB(dataList, true);

        /*从本地数据库获取本次失败数据*/
        getFailOrderFromDB(dataList, false);

        logger.debug("上报google订单：" + dataList.size() + "条数据");
        // With nothing in either read, no request is made.
        if (dataList.size() == 0) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        // putOpt skips null values, so a row missing its payload or purchase data produces an
        // object without that key rather than failing.
        for (HashMap<String, String> map : dataList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt(Params.CONSTVALUE[57], map.get(Params.CONSTVALUE[150]));
                jsonObject.putOpt(Params.CONSTVALUE[46], map.get(Params.CONSTVALUE[236]));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                logger.error("occur exception: " + e);
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // The whole array is sent as the text of a single form parameter.
        map.put(Params.CONSTVALUE[44], jsonArray.toString());

        JSONObject result = ConnectionNet.connectService(new StringBuilder(
                String.valueOf(GameHelp.getUserUrl())).append(Params.INTERFACE[14]).toString(),
                map, activity);
        // With no response or a non-200 outer code, nothing is deleted, and the same rows are read
        // again on the next call.
        if (result == null) {
            return;
        }
        int code = result.optInt(Params.CONSTVALUE[26]);
        if (code != 200) {
            return;
        }
        String msg = result.optString(Params.CONSTVALUE[27]);
        try {
            // Rows are deleted only when the inner status inside the message JSON is also 200. A
            // message that is not JSON is logged and leaves the rows in place.
            if (new JSONObject(msg).optInt(Params.CONSTVALUE[54]) == 200) {
                // Several rows are removed in one call by their order values; a single row uses
                // deleteOneData with its order value.
                if (dataList.size() != 1) {
                    List<String> orderList = new ArrayList<>();
                    for (HashMap<String, String> row : dataList) {
                        orderList.add(row.get(Params.CONSTVALUE[204]));
                    }
                    KarmaSDK.getInstance().getDatabase(activity).deleteMultiData(Params.CONSTVALUE[95], orderList);
                    logger.debug("批量删除google订单");
                } else {
                    logger.debug("删除google订单");
                    KarmaSDK.getInstance().getDatabase(activity).deleteOneData(Params.CONSTVALUE[95],
                            dataList.get(0).get(Params.CONSTVALUE[204]));
                }
            }
        } catch (JSONException e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * 保存玩家token到文件
     *
     * @param ctx
     * @param token
     */
    public static void guestLoginToken(final Context ctx,
                                       final String token) {

        // Writing to disk happens on a new thread. The call returns at once and gives no signal
        // when saving finishes or fails.
        new Thread() {
            @Override
            public void run() {
                saveGuestToken(ctx, token);
            }
        }.start();
    }

    /**
     * The token is kept as the name of an empty file in the .Karma folder under the app's files
     * directory. Existing files are deleted first, so the folder holds only the latest token. The
     * token must therefore be a valid file name.
     */
    public static void saveGuestToken(Context ctx, String token) {
        String path = ctx.getApplicationContext().getFilesDir()
                .getAbsolutePath();
        String fileDirPath = new StringBuilder(String.valueOf(path)).append(File.separator).append(".Karma").toString();
        File fileDir = new File(fileDirPath);

        if (fileDir.exists()) {
            File files[] = fileDir.listFiles();
            for (File oldFile : files) {
                oldFile.delete();
            }
        } else {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, token);
        try {
            file.createNewFile();
        } catch (IOException e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * 生成加载条
     *
     * @param dialog
     * @return
     */
    public static KarmaProgressDialog showDialog(KarmaProgressDialog dialog) {
        //不可以取消加载条
        dialog.setCancelable(false);
        //点击周围区域不可以取消加载条
        dialog.setCanceledOnTouchOutside(false);
        // The same dialog is returned so the caller can keep the reference for dismissing it
        // later.
        dialog.show();
        return dialog;
    }


    /**
     * 获取google订单的商品价格（国际化）
     */
    public static void initGooglePriceList() {
        // Runs only when the pay implementation string contains the Google constant and a token is
        // stored. The price method is then looked up by name with a single Context parameter and
        // invoked statically on the plugin manager's activity.
        String payImply = GameHelp.getPayImply();
        logger.debug("调用 " + payImply);
        if (payImply.contains(Params.CONSTVALUE[267])) {
            if (TextUtils.isEmpty(TokenStorage.get(KarmaSDK.getInstance().getContext()))) {
                logger.warn("initGooglePriceList token is empty");
                return;
            }
            Class<?> googlePayClass = GameUtils.getClazz(Params.CONSTVALUE[271]);
            if (googlePayClass == null) {
                logger.warn(new StringBuilder("Not find class: ").append(Params.CONSTVALUE[271]).toString());
                return;
            }

            try {
                Method getPriceMethod = googlePayClass.getMethod(Params.CONSTVALUE[307],
                        Context.class);
                getPriceMethod.invoke(null, PluginManager.getInstance()
                        .getActivity());
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        } else {
            logger.debug(new StringBuilder("没有谷歌支付: ").append(Params.CONSTVALUE[267]).toString());
        }
    }

    /**
     * Disconnect from the Google Play Service
     */
    public static void disconnectGpService() {
        // Same gating as initGooglePriceList. It calls the billing class's static, no-argument
        // dispose method; with no stored token, it does nothing and logs nothing.
        String payImply = GameHelp.getPayImply();
        logger.debug("调用 " + payImply);
        if (payImply.contains(Params.CONSTVALUE[267])) {
            if (!TextUtils.isEmpty(TokenStorage.get(KarmaSDK.getInstance().getContext()))) {
                logger.debug("initGooglePriceList token 不为空");
                Class<?> googlePayClass = GameUtils.getClazz(Params.CONSTVALUE[271]);
                try {
                    Method disconnectMethod = googlePayClass.getMethod("dispose");
                    disconnectMethod.invoke(null);
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                }
            }
        } else {
            logger.warn("没有谷歌支付");
        }
    }

    /**
     * 检测Google支付服务是否可用
     *
     * @param context
     * @param callBack
     */
    public static void checkPayService(Context context, CheckPayCB callBack) {
        try {
            // The context is cast to Activity, so passing any other context fails inside the try
            // and is reported as code 400.
            if (!GameHelp.checkPlayServices((Activity) context, true)) {
                // Code 1089 means the device check failed; the callback is called once and the
                // billing class is never touched.
                callBack.onFailed(1089, "no gp service");
                return;
            }

            Class<?> googlePayClass = GameUtils
                    .getClazz(Params.CONSTVALUE[271]);

            // When the checks pass, the callback is handed to the billing class's checkPayService,
            // which is then responsible for reporting the result.
            Method checkPayServiceMethod = googlePayClass.getMethod("checkPayService", new Class<?>[]{Context.class, CheckPayCB.class});
            checkPayServiceMethod.invoke(null, context, callBack);

        } catch (Exception e) {
            callBack.onFailed(400, "sdk exception");
        }
    }

    /**
     * 获取google订单的商品价格（国际化）
     *
     * @param activity
     * @param callBack
     */
    public static void getGooglePriceList(Activity activity, GetPriceCB callBack) {

        // Unlike initGooglePriceList, there is no pay-implementation or token check here. The
        // two-parameter overload, taking a Context and a GetPriceCB, is called directly.
        Class<?> googlePayClass = GameUtils.getClazz(Params.CONSTVALUE[271]);

        try {
            Method getPriceMethod = googlePayClass.getMethod(Params.CONSTVALUE[307],
                    Context.class, GetPriceCB.class);
            getPriceMethod.invoke(null, activity, callBack);
        } catch (IllegalAccessException e) {
            callBack.onFailed(400, "KarmaUtils IllegalAccessException");
            logger.error("occur exception: " + e);
        } catch (IllegalArgumentException e) {
            callBack.onFailed(400, "KarmaUtils IllegalArgumentException");
            logger.error("occur exception: " + e);
        } catch (InvocationTargetException e) {
            callBack.onFailed(400, "KarmaUtils InvocationTargetException");
            logger.error("occur exception: " + e);
        } catch (NoSuchMethodException e) {
            callBack.onFailed(400, "KarmaUtils NoSuchMethodException");
            logger.error("occur exception: " + e);
        } catch (Exception e) {
            callBack.onFailed(400, "KarmaUtils Exception");
            logger.error("occur exception: " + e);
        }
    }

    /**
     * 功能：去除集合中重复项
     *
     * @param list
     */
    public static void removeDuplicateList(List list) {
        // Duplicates are removed in place using the elements' equals and hashCode, and the
        // original order is lost. For example, [b, a, b] becomes two elements in whatever order
        // the HashSet iterates.
        HashSet set = new HashSet(list);
        list.clear();
        list.addAll(set);
    }


    /**
     * 获取计费集成商下发指定的产品编号
     *
     * @param order
     * @return
     */
    public static String getProductSnByMarkMsg(UserOrder order) {
        // Returns null when the order is null, its markMsg is not a JSON object, or the object has
        // no productSn key.
        if (order != null) {
            try {
                JSONObject contentJson = new JSONObject(order.getMarkMsg());
                if (contentJson.has("productSn")) {
                    return contentJson.getString("productSn");
                }
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
        return null;
    }

    /**
     * 跳转到Google Play商店的应用详情页
     *
     * @param context
     */
    public static void gotoPlayStore(Activity context) {

        try {
            // The store URI names this app's own package, so the store opens this app's detail
            // page.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is restricted to the Play Store app. If that app is missing,
            // startActivityForResult throws, and the exception is only logged.
            it.setPackage("com.android.vending");
            // Request code 1099 comes back to this activity's onActivityResult when the store page
            // is closed.
            context.startActivityForResult(it, 1099);

        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }

    }

    /**
     * 检测google未消耗项
     */
    public static void checkUnConsumeItems() {
        String payImply = GameHelp.getPayImply();
        logger.debug("调用 " + payImply);
        // Gated only on the pay implementation string, with no token check. The reflected static
        // method takes a Context and receives the plugin manager's activity.
        if (payImply.contains(Params.CONSTVALUE[267])) {
            Class<?> googlePayClass = GameUtils.getClazz(Params.CONSTVALUE[271]);
            try {
                Method checkUnConsumeItems = googlePayClass.getMethod("checkUnConsumeItems", new Class<?>[]{Context.class});
                checkUnConsumeItems.invoke(null, PluginManager.getInstance().getActivity());
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        } else {
            logger.warn("没有谷歌支付");
        }
    }

    /**
     * 禁用检测未消耗的订单
     */
    public static void setCheckUnConsumeDisable() {
        String payImply = GameHelp.getPayImply();
        logger.debug("setCheckUnConsumeDisable");
        if (payImply.contains(Params.CONSTVALUE[267])) {
            try {
                Class<?> googlePayClass = GameUtils.getClazz(Params.CONSTVALUE[271]);
                // The reflected name is spelled setCheckUnconsumeDisable, with a lowercase c, and
                // must match the billing class's static no-argument method exactly.
                Method disableMethod = googlePayClass.getMethod("setCheckUnconsumeDisable");
                disableMethod.invoke(null);
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        } else {
            logger.debug("checkUnConsumeItems 没有谷歌支付");
        }
    }

}
