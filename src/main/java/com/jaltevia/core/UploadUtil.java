/*
 * Builds a flat form from the app identity fields and the order's fields, posts it through
 * ConnectionNet to GameHelp.getUploadUrl, and looks only at the status of the answer. The caller
 * blocks until the request ends, so this must run off the main thread.
 */
package com.jaltevia.core;

import android.content.Context;

import com.jaltevia.bean.UserOrder;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a new order, under the trade number the SDK server gave it, to the configured upload
 * address before the purchase starts.
 */
public class UploadUtil {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * True when the server answers 200; any failure is logged and gives false.
     */
    public static boolean upLoadOrder(UserOrder order, String tradeNumber, Context context) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            params.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            params.put(Params.CONSTVALUE[41], GameHelp.getCpId(context));
            // The SDK trade number is sent as transId, separate from the game's own cpOrderId.
            params.put("transId", tradeNumber);
            params.put("sdkId", order.getSdkId());
            params.put("userId", order.getUserId());
            params.put("serverId", order.getServerId());
            params.put("roleId", order.getRoleId());
            params.put("productId", order.getProductId());
            // The amount is sent as its decimal string.
            params.put("amount", String.valueOf(order.getAmount()));
            params.put("currency", order.getCurrency());
            params.put("cpOrderId", order.getCpOrderId());
            params.put("payType", order.getPayType());
            params.put("pubChannel", GameHelp.getChannelName(context));
            params.put("noticeUrl", order.getNoticeUrl());
            JSONObject result = ConnectionNet.connectService(GameHelp.getUploadUrl(context), params, context);
            // Reads the same status field as InviteUtils.parse; a missing field gives 0 and so
            // false. The body of the answer is never examined.
            return result != null && result.optInt(Params.CONSTVALUE[26]) == 200;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return false;
    }
}
