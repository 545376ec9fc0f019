/*
 * Fetches the logged-in Facebook user's own name and icon, then their friends list, and hands the
 * friends JSON to FacebookFriendsUtils. queryFriends is the entry point. Under a lock on the
 * shared QueryStatus, it refuses while a query is in flight or after repeated failures, checks
 * that the current token belongs to the expected Facebook user, and sets the in-flight flag. It
 * then calls queryMe when the cached me entry is missing or incomplete, or goes straight to
 * queryThirdFriends. The friends callback clears the flag, and on an error it counts the failure
 * and calls queryFriends again, so a failed request is retried once.
 */
package com.jaltevia.user.acc;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.util.FacebookFriendsUtils;

import org.json.JSONObject;

/**
 * 查询FB本人及好友数据，失败重试1次；采用同步标志位防止多线程同时查询FB好友
 */
public class FaceBookUtils {

    private final static ILogger logger = LogFactory.getLogger();
    /**
     * The single instance whose mQueryStatus all static methods share.
     */
    private final static FaceBookUtils mInstance = new FaceBookUtils();
    /**
     * Shared by all callers and used as the lock. isQuery is true while a me or friends request is
     * in flight, and retryTimes counts consecutive failed friends requests.
     */
    private final QueryStatus mQueryStatus = new QueryStatus(false, 0);

    /**
     * 初始化当前用户数据请求
     *
     * @param userId    游戏用户Id
     * @param fbUserId  Fb用户Id
     * @param token     Fb访问令牌
     */
    public static void queryMe(final String userId, final String fbUserId,
                               final AccessToken token) {
        // Caches the user's name and icon, then requests friends. An error response, or one without
        // picture.data (which throws here and is logged), makes no friends query and ends the one
        // in flight.
        final GraphRequest collectUserInfo = GraphRequest
                .newMeRequest(token,
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object,
                                                    GraphResponse response) {
                                // Runs asynchronously after executeAsync, outside the queryFriends
                                // lock.
                                try {
                                    logger.debug("response: %s", response);
                                    if (response.getError() == null) {
                                        logger.debug("object: %s", object);
                                        // 获取当前用户名称
                                        String nickName = object.optString("name",
                                                "");
                                        String iconUrl = object.optJSONObject("picture")
                                                .optJSONObject("data").optString("url");

                                        // The entry is later read back by fbUserId and split on
                                        // CONSTVALUE[291] into name and icon by queryFriends and
                                        // checkMe.
                                        GameUtils.setValueforSPByFile(
                                                KarmaSDK.getInstance().getContext(),
                                                "KarmaFb_Me", fbUserId
                                                        + Params.CONSTVALUE[4] + nickName
                                                        + Params.CONSTVALUE[291] + iconUrl);

                                        // 请求Fb好友
                                        queryThirdFriends(userId, fbUserId, token);
                                    } else {
                                        mInstance.mQueryStatus.setQuery(false);
                                    }

                                } catch (Exception e) {
                                    logger.error("occur exception: " + e);
                                    mInstance.mQueryStatus.setQuery(false);
                                }
                            }
                        });

        Bundle params = new Bundle();
        //获取用户信息
        params.putString("fields", "id,name,picture");
        collectUserInfo.setParameters(params);

        // Returns at once; isQuery stays set until a response callback clears it.
        collectUserInfo.executeAsync();
    }

    /**
     * 查询游戏好友
     */
    private static void queryThirdFriends(final String userId,
                                          final String fbUserId, final AccessToken token) {
        if (token != null) {
            try {
                // On calls coming from queryFriends, the token's user id equals fbUserId, because
                // that was checked before the flag was set.
                String requestPath = "/" + token.getUserId() + "/friends";
                logger.debug("request path: " + requestPath);

                // A begin event is uploaded before the request, and the callback uploads a
                // matching end event with a code and message.
                GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
                        "sdk_get_friends_from_facebook_begin",
                        null, "sdk_user_friends", "");

                GraphRequest getAppFriends = GraphRequest.newGraphPathRequest(
                        token, requestPath, new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                // The flag is cleared first, before anything that can throw, so
                                // the retry call below passes the in-flight check in queryFriends.
                                try {
                                    // Fb请求完成，解锁
                                    mInstance.mQueryStatus.setQuery(false);
                                    if (response != null) {
                                        logger.debug("response：" + response);
                                        FacebookRequestError error = response
                                                .getError();
                                        if (error == null) {// 成功

                                            // 重置统计次数
                                            mInstance.mQueryStatus.setRetryTimes(0);

                                            JSONObject object = response
                                                    .getJSONObject();

                                            // A missing body becomes a null JSON string. true is
                                            // the faceBookClearStatus value forwarded to
                                            // FacebookFriendsUtils.
                                            if (object == null) {
                                                checkMe(userId, fbUserId, null,
                                                        true);
                                            } else {
                                                checkMe(userId, fbUserId,
                                                        object.toString(), true);
                                            }

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("code", "200");
                                            jsonObject.put("message", "Success");
                                            GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
                                                    "sdk_get_friends_from_facebook_end",
                                                    null, "sdk_user_friends",
                                                    jsonObject.toString());

                                        } else {// 失败重试1次

                                            // 统计次数加1
                                            int times = mInstance.mQueryStatus.getRetryTimes();
                                            // Consecutive failures: the first makes this 1 and
                                            // queryFriends retries. The second makes it 2, which
                                            // queryFriends resets to 0 before returning without a
                                            // request.
                                            mInstance.mQueryStatus.setRetryTimes(++times);

                                            int errorCode = error.getErrorCode();
                                            String errorMsg = error.getErrorMessage();
                                            // The retry runs on this callback's thread and goes
                                            // through queryMe again if the cached me entry is
                                            // missing or incomplete.
                                            queryFriends(userId, fbUserId);

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("code", errorCode);
                                            jsonObject.put("message", JsonUtil.deleteJsonFuhao(errorMsg));
                                            GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
                                                    "sdk_get_friends_from_facebook_end",
                                                    null, "sdk_user_friends",
                                                    jsonObject.toString());
                                        }
                                    } else {
                                        // A null response uploads a 400 end event but neither
                                        // retries nor changes retryTimes.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("code", 400);
                                        jsonObject.put("message", "GraphResponse is null object");
                                        GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
                                                "sdk_get_friends_from_facebook_end",
                                                null, "sdk_user_friends",
                                                jsonObject.toString());
                                    }
                                } catch (Exception e) {
                                    logger.error("occur exception: " + e);
                                }
                            }
                        });

                // Limits each friend entry to id, picture and name.
                Bundle params = new Bundle();
                params.putString("fields", "id,picture,name");
                getAppFriends.setParameters(params);
                getAppFriends.executeAsync();
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
    }

    /**
     * 请求Fb好友信息，只在当前AccessToken的FB用户Id与记录的一致时查询
     *
     * @param userId    游戏用户Id
     * @param fbUserId  Fb用户Id
     */

    public static void queryFriends(final String userId, final String fbUserId) {
        // Checking and setting isQuery under this lock means concurrent callers start at most one
        // request. The flag is cleared later in a response callback, outside this lock.
        synchronized (mInstance.mQueryStatus) {// 获取锁

            // Read under the lock together with isQuery, so the two are checked as one step
            // against other callers.
            int retryTimes = mInstance.mQueryStatus.getRetryTimes();
            if (mInstance.mQueryStatus.isQuery()) {
                logger.debug("正在查询，无需重复调用");
                return;
            }
            logger.debug("查询Fb好友列表：" + retryTimes + ", 线程 "
                    + Thread.currentThread().getId());

            // Reached after a second consecutive failure (retryTimes 2). Resetting to 0 lets a
            // later call start afresh.
            if (retryTimes > 1) {
                logger.debug("查询Fb好友列表重试超过1次");
                mInstance.mQueryStatus.setRetryTimes(0);
                return;
            }

            boolean hasPermission = false;

            // An absent or expired current token ends the call with no request and no flag change.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                hasPermission = true;
            }

            if (hasPermission) {

                // Proceeds only when the logged-in Facebook account is the one recorded in
                // fbUserId.
                if (accessToken.getUserId().equals(fbUserId)) {
                    // Set only here, where a request is started. It is cleared in the
                    // queryThirdFriends response callback, or in queryMe when me fails.
                    mInstance.mQueryStatus.setQuery(true);
                    // 检查本人信息是否已缓存
                    String val = GameUtils.getValuefromSpByFile(
                            KarmaSDK.getInstance().getContext(),
                            "KarmaFb_Me", fbUserId);

                    // An empty value means no me entry has been cached for this Facebook user.
                    if (val.equals("")) {
                        logger.debug("本人数据null，查me");
                        queryMe(userId, fbUserId, accessToken);
                    } else {

                        // The entry must split into exactly two non-empty parts, name and icon.
                        // For example, an empty name or an extra separator makes three parts or an
                        // empty part, and me is fetched again.
                        String[] ds = val.split(Params.CONSTVALUE[291]);
                        if (ds.length == 2) {
                            if (TextUtils.isEmpty(ds[0])
                                    || TextUtils.isEmpty(ds[1])) {
                                logger.debug("本人数据昵称或icon为空，查me");
                                queryMe(userId, fbUserId, accessToken);
                            } else {
                                logger.debug("本人数据已存在，无需重复调用");
                                queryThirdFriends(userId, fbUserId, accessToken);
                            }
                        } else {
                            logger.debug("本人数据长度不为2，查me");
                            queryMe(userId, fbUserId, accessToken);
                        }
                    }

                } else {
                    // isQuery is left false here, so a later call may try again.
                    logger.debug("Fb AccesToken和当前记录的fbUserid不一致");
                    // 不进行任何操作
                }
            }
        }
    }

    /**
     * 校验me信息
     *
     * @param userId              游戏用户Id
     * @param fbUserId            Fb用户Id
     * @param graphJson           Fb好友列表返回的json
     * @param faceBookClearStatus 传给好友列表解析
     */
    private static void checkMe(String userId, String fbUserId, String graphJson,
                                boolean faceBookClearStatus) {

        // 查询me本地缓存信息,确保昵称和icon完成
        String val = GameUtils.getValuefromSpByFile(KarmaSDK
                .getInstance().getContext(), "KarmaFb_Me", fbUserId);

        // Friends are parsed only when the cached me entry splits into two non-empty parts.
        // Otherwise this response's friends JSON is not parsed and only a log line is written.
        logger.debug("checkMe的fb信息：" + val);

        if (!val.equals("")) {
            String[] ds = val.split(Params.CONSTVALUE[291]);
            if (ds.length == 2) {
                if (TextUtils.isEmpty(ds[0])
                        || TextUtils.isEmpty(ds[1])) {
                    logger.debug("checkMe的fb信息昵称或icon为空");

                } else {
                    logger.debug("本人信息已查询完毕");
                    // faceBookClearStatus is forwarded unchanged; queryThirdFriends always passes
                    // true.
                    FacebookFriendsUtils.getFriendListFromJson(userId, fbUserId, graphJson, faceBookClearStatus);
                    return;
                }
            } else {
                logger.debug("checkMe的fb信息不是两端数据");
            }
        }

        logger.debug("本人信息仍在查询");

    }

    /**
     * Mutable holder without its own synchronization. queryFriends locks it; the response callbacks
     * write it without the lock, so its fields are volatile.
     */
    private static class QueryStatus {

        /**
         * Constructed once with (false, 0): no request in flight and no failures counted.
         */
        public QueryStatus(boolean isQuery, int retryTimes) {
            this.isQuery = isQuery;
            this.retryTimes = retryTimes;
        }

        public boolean isQuery() {
            return isQuery;
        }

        public void setQuery(boolean isQuery) {
            this.isQuery = isQuery;
        }

        public int getRetryTimes() {
            return retryTimes;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }

        private volatile boolean isQuery;
        private volatile int retryTimes;
    }
}
