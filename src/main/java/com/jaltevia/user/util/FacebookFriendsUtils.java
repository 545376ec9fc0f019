/*
 * Fetches the logged-in user's Facebook friends from the game server for a game callback, and
 * pushes friends read from Facebook up to that server. The query path runs queryFbList, then a
 * background GET, then handleQueryResponse, with at most one reissue through retryQuery, and ends
 * in callbackCp, which delivers on the UI thread. The submit path starts in
 * initFriendsRefreshState, which reflectively asks a Facebook helper for friends.
 * getFriendListFromJson reshapes and optionally caches them, and checkSubmitFriends and
 * startSubmitFriends POST them, with handleSubmitResponse retrying through retrySubmit. All state
 * is static and shared: the callback, activity and both retry counters, so a new query replaces
 * the previous query's callback.
 */
package com.jaltevia.user.util;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.bean.FacebookFriendsBean;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendsUtils {

    public static final String CODE = "code";

    public static final String MESSAGE = "message";
    public static final String SUCCESS = "Success";

    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Callback of the most recent query; read later by callbackCp on the UI thread and reused by
     * retryQuery to reissue the request.
     */
    private static FacebookFriendsCB mCb = null;
    /**
     * Counts query retries; retryQuery allows one reissue, and callbackCp sets it back to 0
     * whenever a callback is delivered.
     */
    private static int retryQueryFbListTimes = 0;
    /**
     * Counts submit retries; retrySubmit allows three and resets it to 0 only when that limit is
     * passed.
     */
    private static int retrySubmitFbListTimes = 0;
    private static Activity mAct = null;
    /**
     * Eager instance; every method is static, so the instance carries no state of its own.
     */
    private static FacebookFriendsUtils mInstance = new FacebookFriendsUtils();

    public static FacebookFriendsUtils getInstance() {
        return mInstance;
    }

    /**
     * Checks run in order: callback, activity, submitted game data, login. A null callback returns
     * with no report because there is nowhere to send one, though the begin event has already been
     * uploaded.
     */
    public static void queryFbList(Activity act, FacebookFriendsCB cb) {
        GameUtils.uploadSDKInnerEvent(act, "sdk_query_user_friends_begin",null,"sdk_user_friends","");
        mCb = cb;
        if(mCb == null)
            return;
        mAct = act;
        if (act == null) {
            callbackCp(null, null, 400, "Activity is null");
            return;
        }
        if (KarmaSDK.getInstance().mDataBean == null){
            callbackCp(null, null, 400, "game not submitData");
            return;}
        String userid = CallbackHisoka.getInstance().getCurUserId();
        // An empty current user id means no one is logged in.
        if (userid.equals("")) {
            callbackCp(null, null, 400, "not login");
            return;
        }

        // Network work runs off the calling thread; the result reaches the game only through
        // handleQueryResponse and callbackCp.
        new Thread() {
            public void run() {
                try {
                    String url = GameHelp.getUserUrl() + "api/v1/third/getMyFriends?";
                    StringBuffer paramsBuffer = new StringBuffer();
                    String t = GameHelp.getThirteenTime();
                    String appid = GameHelp.getAppId(null);
                    String channelid = GameHelp.getChannelId(null);
                    String cpid = GameHelp.getCpId(null);
                    paramsBuffer.append(Params.CONSTVALUE[31] + "=" + appid + "&")
                            .append(Params.CONSTVALUE[36] + "=" + channelid + "&")
                            .append(Params.CONSTVALUE[41] + "=" + cpid + "&").append("pf=0&")
                            .append(Params.CONSTVALUE[109] + "=" + t + "&")
                            .append(Params.CONSTVALUE[21]+ "="+KarmaSDK.getInstance().mDataBean.getUserId()+ "&");

                    // Fields are joined by underscores in the order time, cp, app, channel, key,
                    // so values t, c, a, h, k sign "t_c_a_h_k". This order differs from the query
                    // string's order.
                    String sign = MD5Util.md5Hex(String.format("%s_%s_%s_%s_%s",t,cpid,appid,channelid,
                            GameHelp.getFBFriendKey()));

                    paramsBuffer.append(Params.CONSTVALUE[150]+"="+sign);

                    JSONObject result = ConnectionNet.sendGetRequestByJson(url + paramsBuffer.toString(),mAct);
                    // Stamps the user id as of request time, so handleQueryResponse can drop the
                    // response if the logged-in user changed meanwhile.
                    result.put(Params.CONSTVALUE[21],userid);
                    handleQueryResponse(result);

                } catch (Exception e) {
                    handleQueryResponse(null);
                    logger.error("occur exception: "+e);
                }
            }
        }.start();

    }

    /**
     * The status has two levels. The transport code comes first, and on 200 the message string is
     * parsed as JSON carrying its own status code, message and a data array of friends.
     */
    public static void handleQueryResponse(JSONObject result) {
        if (result != null) {
            int code = result.optInt(Params.CONSTVALUE[26]);
            String message = result.optString(Params.CONSTVALUE[27]);
            String uid = result.optString(Params.CONSTVALUE[21]);
            // A response for a user who is no longer current is dropped silently, with no callback
            // and no event.
            if (CallbackHisoka.getInstance().getCurUserId().equals(uid)) {
                if (code == 200) {
                    try {
                        JSONObject resultObject = new JSONObject(message);

                        int statusCode = resultObject.optInt(Params.CONSTVALUE[213], 0);
                        String statusMsg = resultObject.optString("msg", "");
                        if (statusCode == 200) {
                            String dataString = resultObject.optString("data", "");
                            // An empty data array still succeeds, delivering an empty list.
                            JSONArray jsonArray = new JSONArray(dataString);
                            List<FacebookFriendsBean> friends = new ArrayList<FacebookFriendsBean>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject friend = jsonArray.getJSONObject(i);
                                String platformUserId = friend.optString("platformUserId","");
                                String iconPath = friend.optString("picture","");
                                String nickname = friend.optString("name","");
                                String thirdUserId = friend.optString("thirdUserId","");
                                String thirdIconPath = friend.optString("thirdPicture","");
                                String thirdNicName = friend.optString("thirdName","");
                                String status = friend.optString("status","");
                                // Status "0" maps to installed; any other value, including a
                                // missing one, maps to not installed.
                                boolean isInstall = status.equals("0");

                                friends.add(new FacebookFriendsBean(platformUserId, nickname, iconPath, thirdUserId, thirdIconPath, thirdNicName,isInstall));
                            }
                            callbackCp(uid, friends, 200, "");
                            uploadResult("sdk_query_user_friends_end",200,"Success");
                        } else {
                            callbackCp(null, null, statusCode, statusMsg);
                            uploadResult("sdk_query_user_friends_end",statusCode,statusMsg);
                        }

                    } catch (Exception e) {
                        // A body that fails to parse reports the transport code 200 together with
                        // the raw message.
                        callbackCp(null, null, code, message);
                        uploadResult("sdk_query_user_friends_end",code,message);
                        logger.error("occur exception: "+e);
                    }
                } else {
                    uploadResult("sdk_query_user_friends_end",code,message);
                    // Non-200 transport codes are not reported directly; retryQuery decides
                    // between a reissue and a failure callback.
                    retryQuery(code, message);
                }
            }
        } else {
            // A null result comes only from the request thread's exception path; it fails with 400
            // and is never retried.
            callbackCp(null, null, 400, Params.CONSTVALUE[24]);
            uploadResult("sdk_query_user_friends_end",400,Params.CONSTVALUE[24]);
        }
    }
    public static void uploadResult(String eventName,int code,String msg){
        try {
            JSONObject object = new JSONObject();
            // The code is sent as a string, not a number.
            object.put("code",String.valueOf(code));
            object.put("message",msg);
            GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(), eventName,null,"sdk_user_friends",object.toString());
        } catch (Exception e) {
            logger.error("occur exception: "+e);
        }
    }
    /**
     * On the first failure the counter goes from 0 to 1 and the whole query, including its begin
     * event, runs again. On the second it goes from 1 to 2 and the failure is delivered.
     */
    public static void retryQuery(int code, String message) {
        retryQueryFbListTimes++;
        if (retryQueryFbListTimes > 1) {
            callbackCp(null, null, code, message);
        } else {
            queryFbList(mAct, mCb);
        }

    }

    /**
     * A non-null friends list means success and the fail code and message are ignored; null means
     * failure. If PluginManager has no activity, nothing is delivered and the retry counter keeps
     * its value.
     */
    public static void callbackCp(final String uid, final List<FacebookFriendsBean> friends, final int failCode, final String failMsg) {
        try {
            if (PluginManager.getInstance().getActivity() != null) {
                PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mCb != null) {
                            // Resetting here gives the next query its own retry allowance.
                            retryQueryFbListTimes = 0;
                            if(friends != null){
                                mCb.onSuccess(friends);
                            }else{
                                mCb.onFailed(failCode, failMsg);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            logger.error("occur exception: "+e);
        }
    }

    // FB 好友
    public static void initFriendsRefreshState(Activity act, String karmasUserId, String fbUserId) {
        if (KarmaSDK.getInstance().getFbListSwitch()) {
            // Writes a preferences entry joining both ids with state "0". getFriendListFromJson
            // later writes "1" after caching, and handleSubmitResponse writes "2" once the server
            // accepts.
            GameUtils.setValueforSPByFile(act, "KarmaFb_Friends", karmasUserId + Params.CONSTVALUE[232] + fbUserId + Params.CONSTVALUE[4] + "0");
            // 去facebook 获取好友
            startQueryFBFriend(karmasUserId, fbUserId);
        }
    }

    public static void startQueryFBFriend(final String karmasUserid, final String fbUserId) {
        try {
            // Calls the static queryFriends(String, String) on a class looked up by name; if it
            // cannot be found or invoked, the error is only logged.
            GameUtils.getClazz("com.jaltevia.user.acc.FaceBookUtils").getMethod("queryFriends", String.class, String.class).invoke(null, karmasUserid, fbUserId);
        } catch (Exception e) {
            logger.error("occur exception: "+e);
        }
    }

    /**
     * With a null context nothing happens. Otherwise each friend is reduced to id, picture URL and
     * name. With needSave the raw JSON is cached in the database and the state entry set to "1",
     * and the reshaped array is submitted in every case.
     */
    public static void getFriendListFromJson(String karmasUserid, String fbUserId, String json, boolean needSave) {
        try {
            Context context = KarmaSDK.getInstance().getContext();
            if (context != null) {
                JSONArray newArray = new JSONArray();
                if (json == null) {
                    // 没有好友数据,提交空数组给服务器
                    logger.debug("列表为空");
                    if (needSave) {
                        // "{}" is cached as the record for a user with no friends.
                        KarmaSDK.getInstance().getDatabase(context).insertFBFriendInfo(karmasUserid, fbUserId, "{}");
                        GameUtils.setValueforSPByFile(context, "KarmaFb_Friends",
                                karmasUserid + Params.CONSTVALUE[232] + fbUserId + Params.CONSTVALUE[4] + "1");
                    }
                    checkSubmitFriends(karmasUserid, fbUserId, newArray);
                    return;
                }
                // jsonArray可能为空,为空表示现在facebook没有好友
                JSONObject resultJson = new JSONObject(json);
                JSONArray jsonArray = resultJson.optJSONArray("data");
                // A missing "data" array skips the loop, so an empty array is submitted.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject friend = jsonArray.getJSONObject(i);

                    String uid = friend.optString("id");
                    String nickname = friend.optString("name");
                    // A friend without a picture object throws here; the outer catch then aborts
                    // the whole list, so nothing is saved or submitted.
                    String iconPath = friend.optJSONObject("picture").optJSONObject("data").optString("url");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", uid);
                    jsonObject.put("picture", iconPath);
                    jsonObject.put("name", nickname);

                    newArray.put(jsonObject);

                }

                if (newArray.length() == 0) {
                    logger.debug("暂无fb好友玩游戏");
                }
                if (needSave) {
                    // The raw Facebook JSON is cached, not the reshaped array.
                    KarmaSDK.getInstance().getDatabase(context).insertFBFriendInfo(karmasUserid, fbUserId, json);
                    GameUtils.setValueforSPByFile(context, "KarmaFb_Friends",
                            karmasUserid + Params.CONSTVALUE[232] + fbUserId + Params.CONSTVALUE[4] + "1");
                }
                checkSubmitFriends(karmasUserid, fbUserId, newArray);
            }

        } catch (Exception e) {
            logger.error("occur exception: "+e);
        }
    }

    /**
     * A null array means reload: it reads the cached JSON for the current Facebook uid, not the
     * fbid argument, and re-enters getFriendListFromJson without saving. That call always passes a
     * non-null array back, so the recursion stops after one round.
     */
    public static void checkSubmitFriends(String karmasUid, String fbid, JSONArray friendArray) {
        try {
            if (friendArray == null) {
                Context context = KarmaSDK.getInstance().getContext();
                String current_fbid = CallbackHisoka.getInstance().getCurFacebookUid();
                if(context != null){
                    String jsonArray = KarmaSDK.getInstance().getDatabase(context).getFbFriendsJson(karmasUid, current_fbid);
                    logger.debug(current_fbid+" 好友数据为 "+jsonArray);
                    getFriendListFromJson(karmasUid, fbid,jsonArray,false);
                }

            }else{
                // 开始提交好友
                String nameAndpic = GameUtils.getValuefromSpByFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", fbid);
                if (!nameAndpic.equals("")) {
                    String[] strs = nameAndpic.split(Params.CONSTVALUE[291]);
                    // The stored value must split into exactly two parts, name then picture;
                    // anything else skips the submission silently.
                    if (strs.length == 2) {
                        startSubmitFriends(karmasUid, fbid, strs[0], strs[1], friendArray);
                    }
                }
            }

        } catch (Exception e) {
            logger.error("occur exception: "+e);
        }
    }

    public static void startSubmitFriends(final String karmasUserId, final String fbid, final String myNickName, final String myIcon, final JSONArray friendArray) {
        // Returns silently, without retrying, when there is no activity or the game has not
        // submitted its data.
        final Context ctx = PluginManager.getInstance().getActivity();
        if (ctx == null || KarmaSDK.getInstance().mDataBean == null) {
            return;
        }

        new Thread() {
            public void run() {
                try {
                    GameUtils.uploadSDKInnerEvent(ctx, "sdk_commit_friends_to_server_begin",null,"sdk_user_friends","");
                    JSONObject object = new JSONObject();
                    String url = GameHelp.getUserUrl() + "api/v1/third/sync.json";
                    String t = GameHelp.getThirteenTime();
                    String appid = GameHelp.getAppId(null);
                    String channelid = GameHelp.getChannelId(null);
                    String cpid = GameHelp.getCpId(null);
                    // Signed the same way as the friend query.
                    String sign = MD5Util.md5Hex(String.format("%s_%s_%s_%s_%s",t, cpid, appid, channelid,
                            GameHelp.getFBFriendKey()));

                    object.put("pf", 0);
                    object.put(Params.CONSTVALUE[21],KarmaSDK.getInstance().mDataBean.getUserId());
                    object.put("name",myNickName);
                    object.put("picture",myIcon);
                    object.put("thirdUserId",fbid);
                    object.put("friends",friendArray);
                    object.put(Params.CONSTVALUE[31],appid);
                    object.put(Params.CONSTVALUE[36],channelid);
                    object.put(Params.CONSTVALUE[41],cpid);
                    object.put(Params.CONSTVALUE[109],t);
                    object.put(Params.CONSTVALUE[150],sign);
                    JSONObject resultObject = ConnectionNet.sendPostRequestByJson(url, object.toString(), ctx);
                    // Copies the request's inputs into the response, so handleSubmitResponse and
                    // retrySubmit can rebuild the request without shared state.
                    resultObject.put(Params.CONSTVALUE[21], karmasUserId);
                    resultObject.put("fbId", fbid);
                    resultObject.put("friends", friendArray);
                    resultObject.put("myIcon", myIcon);
                    resultObject.put("myNickName", myNickName);
                    handleSubmitResponse(resultObject);
                } catch (Exception e) {
                    logger.error("occur exception: "+e);
                }
            }
        }.start();
    }

    /**
     * Transport code 200 with body status 200 marks state "2". Body statuses 623, 500 and 493 end
     * without retry, and every other status, and any non-200 transport code, retries. The end
     * event is uploaded after a retry has already been started.
     */
    public static void handleSubmitResponse(JSONObject resultObject) {
        try {
            int code = resultObject.optInt(Params.CONSTVALUE[26]);
            String message = resultObject.optString(Params.CONSTVALUE[27]);
            String uid = resultObject.optString(Params.CONSTVALUE[21]);
            String fbId = resultObject.optString("fbId");
            String myIcon = resultObject.optString("myIcon");
            String myNickName = resultObject.optString("myNickName");
            JSONArray friendArray = resultObject.optJSONArray("friends");
            if (code == 200) {
                // A message that is not JSON throws here and is only logged: no retry and no end
                // event.
                JSONObject body = new JSONObject(message);
                int statusCode = body.optInt(Params.CONSTVALUE[213],0);
                String statusMsg = body.optString("msg","");
                if (statusCode == 200) {
                    logger.debug("提交好友成功");
                    GameUtils.setValueforSPByFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Friends", uid + Params.CONSTVALUE[232] + fbId + Params.CONSTVALUE[4] + "2");
                }
                 else if(statusCode == 623 || statusCode == 500 || statusCode == 493){
                    // 这些错误码不进行重试
                }else {
                    retrySubmit(uid, fbId, myNickName, myIcon, friendArray);
                }
                uploadResult("sdk_commit_friends_to_server_end",statusCode,statusMsg);

            } else {
                retrySubmit(uid, fbId, myNickName, myIcon, friendArray);
                uploadResult("sdk_commit_friends_to_server_end",code,message);
            }
        } catch (Exception e) {
            logger.error("occur exception: "+e);
        }
    }

    public static void retrySubmit(String uid, String fbId, String myNickName, String myIcon, JSONArray friendArray) {
        // 最多重试3次
        retrySubmitFbListTimes++;
        // Failures one to three each resend the same payload; the fourth resets the counter and
        // gives up.
        if (retrySubmitFbListTimes <= 3) {
            logger.debug("重试提交",retrySubmitFbListTimes);
            startSubmitFriends(uid,fbId,myNickName,myIcon,friendArray);
        } else {
            logger.debug("重试提交超限","");
            retrySubmitFbListTimes = 0;
        }

    }

}
