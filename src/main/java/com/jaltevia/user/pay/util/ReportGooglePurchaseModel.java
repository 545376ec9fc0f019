/*
 * Builds the encoded report of a completed Google Play purchase. The Builder takes the Google
 * order id, the raw payment response and the UserOrder. build merges these with app, channel and
 * device values, read through GameHelp and the current activity, into one JSON object. That object
 * is offered to an optional class found by reflection, then gzip-compressed as UTF-8 and
 * Base64-encoded into data as a single line.
 */
package com.jaltevia.user.pay.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.jaltevia.bean.PlatformInfoBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.GZipUtil;
import com.jaltevia.core.GameHelp;
import com.jaltevia.user.core.PluginManager;

import org.json.JSONObject;

import java.lang.reflect.Method;

final class ReportGooglePurchaseModel {

    /**
     * Base64 of the gzip-compressed JSON report; only Builder.build sets it.
     */
    String data;

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {

        //Google 定义的属性
        private String channelTransId; //Google channelOrderId

        private String payResponse; //Google 支付SDK 返回的参数原文

        //Remote interface parameters
        private UserOrder order;

        public Builder setChannelTransId(String channelTransId) {
            this.channelTransId = channelTransId;
            return this;
        }

        public Builder setPayResponse(String payResponse) {
            this.payResponse = payResponse;
            return this;
        }

        public Builder setOrder(UserOrder order) {
            this.order = order;
            return this;
        }

        /**
         * Maps the order's pay type to the server's goods type: "2" for SUBS and "1" for anything
         * else. These are the same codes ProductIdManager reads.
         */
        private String getGoodsType() {
            if (order.getPayType().equals(BillingClient.ProductType.SUBS)) {
                return "2";
            }
            return "1";
        }

        /**
         * Serializes device and role details to a JSON string. The report stores that string as a
         * string value, not as a nested object.
         */
        private String getPlatformInfo() {
            Activity activity = PluginManager.getInstance().getActivity();
            PlatformInfoBean platformInfoBean = new PlatformInfoBean(
                    activity,
                    order.getGameVersion(),
                    order.getCastleLevel(),
                    order.getRoleLevel(),
                    order.getRoleId());

            return new Gson().toJson(platformInfoBean);
        }

        /**
         * setOrder must have been called and PluginManager must hold an activity, since both are
         * read without null checks.
         */
        public ReportGooglePurchaseModel build() throws Exception{
            ReportGooglePurchaseModel model = new ReportGooglePurchaseModel();
            Activity activity = PluginManager.getInstance().getActivity();

            JSONObject parameters = new JSONObject();

            // putOpt leaves out any key whose value is null, so missing order fields are absent
            // from the report rather than set to null.
            parameters.putOpt("transId",order.getTransId());
            parameters.putOpt("channelTransId",channelTransId);

            parameters.putOpt("goodsName",order.getGoodsName());
            parameters.putOpt("userId",order.getUserId());
            parameters.putOpt("markMsg",order.getMarkMsg());
            // String.valueOf makes amount always present, as text.
            parameters.putOpt("amount",String.valueOf(order.getAmount()));
            parameters.putOpt("currency",order.getCurrency());
            parameters.putOpt("noticeUrl",order.getNoticeUrl());
            parameters.putOpt("payResponse",payResponse);
            parameters.putOpt("serverId",order.getServerId());
            parameters.putOpt("goodsId",order.getProductId());
            parameters.putOpt("language",order.getLanguage());
            parameters.putOpt("cpId",GameHelp.getCpId(activity));
            parameters.putOpt("appId",GameHelp.getAppId(activity));
            parameters.putOpt("appName",order.getAppName());
            parameters.putOpt("cpName",order.getCpName());
            parameters.putOpt("channelId",GameHelp.getChannelId(activity));
            parameters.putOpt("deviceId",GameHelp.getDeviceCode());
            parameters.putOpt("androidId",GameHelp.getAndroidID(activity));
            parameters.putOpt("region",GameHelp.getCountry());
            parameters.putOpt("bundleId",activity.getPackageName());
            parameters.putOpt("goodsType",getGoodsType());
            parameters.putOpt("platformInfo",getPlatformInfo());

            // Runs before encoding, so the hook receives the readable parameters.
            saveDataIfNeed(parameters);

            // Base64.DEFAULT breaks its output into lines, so CR and LF are stripped to keep data
            // on a single line.
            model.data = Base64.encodeToString(GZipUtil.compress(parameters.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("[\r\n]","");

            return model;
        }

        /**
         * Calls a static saveData(Context, JSONObject) on the named class when that class is
         * present. If the class is missing or the call fails, the message is printed and build
         * carries on.
         */
        private void saveDataIfNeed(JSONObject parameters) {

            try {
                @SuppressLint("PrivateApi")
                Class<?> clazz = Class.forName("com.dravavia.debug.KarmaDebugger");
                Method saveDataMethod = clazz.getMethod("saveData",Context.class,JSONObject.class);
                saveDataMethod.invoke(null, PluginManager.getInstance().getActivity(),parameters);
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
