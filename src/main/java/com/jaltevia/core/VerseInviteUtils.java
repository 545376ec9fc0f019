/*
 * Mirrors InviteUtils for the Verse account. Each request body is a JSON object, posted through
 * connectServiceByVerse with the stored token instead of the Karma identity form. Saving and
 * marking records and handling answers all go through InviteUtils' shared methods, so both
 * accounts keep the same record files and flags. Each request runs on a new thread, and its
 * callbacks fire there.
 */
package com.jaltevia.core;

import android.app.Activity;

import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.gs.GSEventDefine;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import org.json.JSONObject;

/**
 * The invite calls of the Verse account (app id 10020): the same records and answers as
 * InviteUtils, sent to the Verse endpoints with the stored login token.
 */
public class VerseInviteUtils {
    private static final ILogger logger = LogFactory.getLogger();

    public static void handleInviteCode(String inviteCode, Activity activity, int ori) {
        // Link codes share the record files with the Karma calls; only the report endpoint
        // differs.
        if (InviteUtils.saveRecord(inviteCode, activity, ori) && KarmaSDK.getInstance().isCheckLoginSuc()) {
            reportInviteCode(activity, inviteCode, ori);
        }
    }

    public static void reportInviteCode(final Activity activity, final String inviteCode, final int type) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("inviteCode", inviteCode);
                    // The type is sent as a JSON number, where the Karma form sends it as a
                    // string.
                    params.put("type", type);
                    JSONObject response = ConnectionNet.connectServiceByVerse(GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/invite/report",
                            params, token(activity), activity);
                    // A null response makes parse give CODE_EXCEPTION, so the record is marked
                    // failed.
                    InviteUtils.markRecord(activity, inviteCode, type, (Integer) InviteUtils.parse(response)[0]);
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    public static void getInviteCode(final Activity activity, final InviteCB cb) {
        new Thread() {
            @Override
            public void run() {
                try {
                    GameUtils.uploadSDKInnerEvent(activity, GSEventDefine.INDEX_INVITE_GET_VALUE,
                            GSEventDefine.INDEX_INVITE_GET, GSEventDefine.SHEET_INVITEFRIEND, null);
                    JSONObject response = ConnectionNet.connectServiceByVerse(GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/invite/code",
                            new JSONObject(), token(activity), activity);
                    InviteUtils.answerInviteCode(activity, InviteUtils.parse(response), cb);
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                    // Exceptions before or inside the answer end as a failure with CODE_EXCEPTION
                    // and the exception text.
                    cb.onFailed(Params.CODE_EXCEPTION, e.toString());
                }
            }
        }.start();
    }

    public static void checkInviteCode(final Activity activity, final String code, final CheckInviteCB cb) {
        new Thread() {
            @Override
            public void run() {
                try {
                    GameUtils.uploadSDKInnerEvent(activity, GSEventDefine.INDEX_INVITE_CHECK_VALUE,
                            GSEventDefine.INDEX_INVITE_CHECK, GSEventDefine.SHEET_INVITEFRIEND, null);
                    JSONObject params = new JSONObject();
                    params.put("inviteCode", code);
                    JSONObject response = ConnectionNet.connectServiceByVerse(GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/invite/check",
                            params, token(activity), activity);
                    // Shares the rule of answerCheck that only code 200 succeeds.
                    InviteUtils.answerCheck(activity, InviteUtils.parse(response), cb);
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                    cb.onFail(Params.CODE_EXCEPTION, e.toString());
                }
            }
        }.start();
    }

    /** The stored login token with its head, as the Verse calls send it. */
    private static String token(Activity activity) {
        return GameUtils.getValuefromSP(activity, "tokenHead") + GameUtils.getValuefromSP(activity, "token");
    }
}
