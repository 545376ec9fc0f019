/*
 * Fetches the game's product ids from the SDK server on a background thread and sorts them into a
 * one-time list and a subscription list for a caller's callback. queryProductId posts an empty
 * JSON body with the stored token to the pay-info path. On a 200 code it parses the message with
 * handleProductIdFromSDKServer and hands both static lists to onSuccess. Non-200 replies and
 * thrown exceptions start queryProductId again on a fresh thread after a linear delay. retryCount
 * is shared by all calls and goes back to zero once a result or a final failure is delivered.
 */
package com.jaltevia.user.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductIdManager {

    public static final String API_PATH = "bd-portal/sdk/api/v1/pay/info/iap";
    /**
     * Base retry delay. Retry n waits n times this, so retries 1 through 10 wait from 1 s up to 10
     * s, 55 s in all.
     */
    private static final long BACKOFF_TIME_MS = 1000L;
    /**
     * Retries allowed after the first attempt, which gives at most 11 requests before onFailure.
     */
    private static final int MAX_RETRY_COUNT = 10;
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Static and filled by handleProductIdFromSDKServer; these same list objects are passed to
     * every onSuccess.
     */
    private static final ArrayList<String> productIdList = new ArrayList<>();
    private static final ArrayList<String> subscriptionProductIdList = new ArrayList<>();
    /**
     * Counts consecutive failed attempts across the whole process and sets the backoff length.
     */
    private static int retryCount = 0;

    public static void queryProductId(Context context, Callback callback) {
        logger.debug("start query product id from sdk server, retry: %s", retryCount);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The request URL is the user base URL with API_PATH appended; String.valueOf
                    // turns a null base into the text "null" instead of throwing.
                    final StringBuilder path = new StringBuilder(String.valueOf(GameHelp.getUserUrl()))
                            .append(API_PATH);
                    JSONObject bodyJsonObject = new JSONObject();
                    final String token = GameUtils.getValuefromSP(context, "token");
                    String tokenHead = GameUtils.getValuefromSP(context, "tokenHead");
                    // The auth value is tokenHead and token joined with no separator, both read
                    // from stored preferences.
                    final JSONObject resultContent = ConnectionNet.connectServiceByVerse(path.toString(), bodyJsonObject,
                            (tokenHead + token), context);
                    // Both values are read with opt methods, so a missing field gives 0 or an
                    // empty string and falls into the retry branch.
                    int code = resultContent.optInt(Params.CONSTVALUE[26]);
                    String message = resultContent.optString(Params.CONSTVALUE[27]);

                    if (code == 200) {
                        handleProductIdFromSDKServer(message);
                        // An exception from the callback is no failed attempt, so it is not retried.
                        try {
                            callback.onSuccess(productIdList, subscriptionProductIdList);
                        } catch (RuntimeException e) {
                            logger.error("occur exception: %s", e);
                        }
                        reset();
                    } else {
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;

                            // Example: after the third failure retryCount is 3, so this thread
                            // sleeps 3000 ms, starts the next attempt on a new thread and then
                            // ends.
                            long backOffTime = BACKOFF_TIME_MS * retryCount;
                            Thread.sleep(backOffTime);
                            queryProductId(context, callback);
                        } else {
                            callback.onFailure(code, message);
                            reset();
                        }

                    }

                } catch (Exception e) {
                    // Network, JSON parsing and cast errors land here, including those thrown by
                    // handleProductIdFromSDKServer after a 200 code. They are retried the same way
                    // as a non-200 reply.
                    logger.error("occur exception: %s", e);
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        long backOffTime = BACKOFF_TIME_MS * retryCount;
                        try {
                            // An interrupted sleep is only logged, and the retry starts at once.
                            Thread.sleep(backOffTime);
                        } catch (InterruptedException ex) {
                            logger.error("occur exception: %s", ex);
                        }
                        queryProductId(context, callback);
                    } else {
                        // After the last retry the code is -1 and the message is taken from the
                        // exception.
                        callback.onFailure(-1, e.getLocalizedMessage());
                        reset();
                    }
                }
            }
        }.start();
    }

    private static void reset() {
        ProductIdManager.retryCount = 0;
    }

    /**
     * Parses the message as JSON and appends each entry of its data array to one of the two static
     * lists. A null message, or a missing or empty array, leaves the lists untouched.
     */
    private static void handleProductIdFromSDKServer(String responseBody) throws JSONException {
        if (responseBody == null) return;

        final JSONObject responseBodyJson = new JSONObject(responseBody);
        /* {
         *  "data": [
         *  {
         *  "goodsId": "backofpacs",
         *  "goodsType": "2"
         *  },
         *  {
         *  "goodsId": "np08",
         *  "goodsType": "1"
         *  }]}
         */

        JSONArray dataArray = responseBodyJson.optJSONArray("data");
        if (dataArray == null || dataArray.length() == 0) {
            logger.error("Not found 'data' field from sdk server response: %s", responseBody);
            return;
        }

        for (int i = 0; i < dataArray.length(); i++) {
            // Each element must be a JSON object; any other element throws, and the whole query is
            // retried.
            JSONObject json = (JSONObject) dataArray.get(i);
            String goodsId = json.optString("goodsId", "");
            String goodsType = json.optString("goodsType", "");
            if (TextUtils.isEmpty(goodsId)) continue;

            //goodsType为2时是订阅商品，1是一次性商品
            if (goodsType.equals("1")) {
                productIdList.add(goodsId);
            } else {
                // Any goodsType other than "1", including an empty or missing one, counts as a
                // subscription. With the sample response, np08 goes to productIdList and
                // backofpacs goes here.
                subscriptionProductIdList.add(goodsId);
            }
        }

        removeDuplicateList(productIdList);
        removeDuplicateList(subscriptionProductIdList);

        logger.info("did receive [%s] one-time product id, [%s] subscription product id from sdk server."
                , productIdList.size(), subscriptionProductIdList.size());

    }

    /**
     * Deduplicates in place through a HashSet, so the order of the remaining ids is not kept. For
     * [a, b, a] the list ends up holding a and b in hash order.
     */
    private static <T> void removeDuplicateList(List<T> list) {
        HashSet<T> set = new HashSet<>(list);
        list.clear();
        list.addAll(set);
    }

    /**
     * onSuccess and onFailure run on the worker thread, not on the thread that called
     * queryProductId.
     */
    interface Callback {
        void onSuccess(List<String> productIdList, List<String> subscriptionProductIdList);

        void onFailure(int code, String message);
    }
}
