/*
 * Link codes pass through saveRecord and, if the player is already logged in, go straight to
 * reportInviteCode, whose server code markRecord turns into the record's flag. The player's own
 * code and the check of a friend's code post the identity fields from baseParams. parse turns the
 * answer into a {code, message, data} triple, and answerInviteCode or answerCheck logs a result
 * event and fires the callback. VerseInviteUtils reuses saveRecord, markRecord, parse and both
 * answer methods, so a change to any of them reaches both accounts.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.gs.GSEventDefine;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.core.CallbackHisoka;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Invite codes of the Karma account: the player's own code, checking a friend's code, and the code
 * an invite link brought in (ori/type 1 from the web, 2 from an Adjust deep link).
 * <p>
 * A code brought in is kept in the file of its source (Params.FILE_SP_INVITE_WEB /
 * FILE_SP_INVITE_ADJUST) as "code&&flag": flag 0 not reported yet, 1 report failed (the Adjust
 * record is tried again at the next login), 2 done. Karma reads these records after login and
 * calls reportInviteCode. Requests run on their own thread, and callbacks fire on it.
 */
public class InviteUtils {
    private static final ILogger logger = LogFactory.getLogger();

    static final String FLAG_NEW = "0";
    static final String FLAG_FAILED = "1";
    static final String FLAG_DONE = "2";

    /**
     * Keeps a code brought in by a link and reports it at once when the player is logged in.
     * Codes failing GameUtils.isInviteCodeLegal are dropped.
     */
    public static void handleInviteCode(String inviteCode, Activity activity, int ori) {
        // The short-circuit runs saveRecord first, so the record exists before any report. When
        // saveRecord writes nothing (an illegal code, or an Adjust record already kept), there is
        // no report either. When the player is not logged in, the record stays at flag 0 for the
        // pass after login.
        if (saveRecord(inviteCode, activity, ori) && KarmaSDK.getInstance().isCheckLoginSuc()) {
            reportInviteCode(activity, inviteCode, ori);
        }
    }

    /**
     * Has no callback: the outcome only changes the stored record. An exception thrown before
     * markRecord leaves the record as it was.
     */
    public static void reportInviteCode(final Activity activity, final String inviteCode, final int type) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = baseParams(activity);
                    map.put("inviteCode", inviteCode);
                    // The type also picks the record file through recordFile: 2 is the Adjust
                    // file, and any other value is the web file.
                    map.put("type", String.valueOf(type));
                    JSONObject response = ConnectionNet.connectService(GameHelp.getUserUrl() + "api/v1/invite/report.json", map, activity);
                    Object[] result = parse(response);
                    // The cast holds because every branch of parse puts an int first.
                    markRecord(activity, inviteCode, type, (Integer) result[0]);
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
                    // The request event is logged before the network call, and answerInviteCode
                    // logs the matching result event.
                    GameUtils.uploadSDKInnerEvent(activity, GSEventDefine.INDEX_INVITE_GET_VALUE,
                            GSEventDefine.INDEX_INVITE_GET, GSEventDefine.SHEET_INVITEFRIEND, null);
                    JSONObject response = ConnectionNet.connectService(GameHelp.getUserUrl() + "api/v1/invite/code.json", baseParams(activity), activity);
                    answerInviteCode(activity, parse(response), cb);
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                    // Network, parse and cast errors all end here, as a failure with
                    // CODE_EXCEPTION and the exception text.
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
                    HashMap<String, String> map = baseParams(activity);
                    map.put("inviteCode", code);
                    JSONObject response = ConnectionNet.connectService(GameHelp.getUserUrl() + "api/v1/invite/check.json", map, activity);
                    answerCheck(activity, parse(response), cb);
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                    cb.onFail(Params.CODE_EXCEPTION, e.toString());
                }
            }
        }.start();
    }

    /**
     * A fresh map on every call, so callers can add their own fields without touching other
     * requests.
     */
    private static HashMap<String, String> baseParams(Activity activity) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Params.CONSTVALUE[21], CallbackHisoka.getInstance().getCurUserId());
        map.put(Params.CONSTVALUE[31], GameHelp.getAppId(activity));
        map.put(Params.CONSTVALUE[36], GameHelp.getChannelId(activity));
        map.put(Params.CONSTVALUE[41], GameHelp.getCpId(activity));
        map.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
        return map;
    }

    // ------------------------------------------------ shared with VerseInviteUtils

    /**
     * Writes the record of a legal code: the Adjust record only when none is kept yet (the first
     * code wins), the web record every time. False when nothing was written.
     */
    static boolean saveRecord(String inviteCode, Context context, int ori) {
        // Null is tested before the legality check, so GameUtils.isInviteCodeLegal never sees
        // null.
        if (inviteCode == null || !GameUtils.isInviteCodeLegal(inviteCode)) {
            logger.warn("illegal invite code: " + inviteCode);
            return false;
        }
        String file = recordFile(ori);
        // Any non-empty value under the entry key in the Adjust file blocks a new Adjust code,
        // whatever its flag. For example, with "ABC" kept at flag 2, a later Adjust code "XYZ"
        // returns false and is not reported.
        if (ori == 2 && !TextUtils.isEmpty(GameUtils.getValuefromSpByFile(context, file, Params.CONSTVALUE[323]))) {
            return false;
        }
        // Every write starts the flag at 0, so the code stays pending until markRecord runs.
        GameUtils.setValueforSPByFileByAlltime(context, file,
                Params.CONSTVALUE[323] + "-" + inviteCode + "&&" + FLAG_NEW);
        return true;
    }

    /**
     * After a report: server code 200 or a refusal that a retry can't change (illegal code, own
     * code, already invited) closes the record; anything else marks it failed.
     */
    static void markRecord(Context context, String inviteCode, int type, int serverCode) {
        // For example, a null response makes parse give CODE_EXCEPTION, which is not in this list,
        // so the record becomes "code&&1".
        boolean done = serverCode == 200 || serverCode == Params.CODE_ILLEGALCODE
                || serverCode == Params.CODE_SAMEUSERCODE || serverCode == Params.CODE_HASINVITED
                || serverCode == Params.CODE_HAVEONE_NOTALLOW;
        // Writes the reported code rather than reading the stored one back, into the same file
        // that recordFile picks for the type.
        GameUtils.setValueforSPByFileByAlltime(context, recordFile(type),
                Params.CONSTVALUE[323] + "-" + inviteCode + "&&" + (done ? FLAG_DONE : FLAG_FAILED));
    }

    private static String recordFile(int ori) {
        // Only 2 selects the Adjust file; 1 and every other value fall to the web file.
        return ori == 2 ? Params.FILE_SP_INVITE_ADJUST : Params.FILE_SP_INVITE_WEB;
    }

    /**
     * The server's answer as {code, message, data}: the body's own code when the request got a
     * 200 answer, else the request's status with its text.
     */
    static Object[] parse(JSONObject response) {
        if (response == null) {
            // No response at all is reported as CODE_EXCEPTION with the library message at
            // CONSTVALUE[24].
            return new Object[]{Params.CODE_EXCEPTION, Params.CONSTVALUE[24], ""};
        }
        // optInt gives 0 when the field is absent, and 0 takes the non-200 branch below.
        int status = response.optInt(Params.CONSTVALUE[26]);
        String msg = response.optString(Params.CONSTVALUE[27]);
        // A request that did not get 200 hands its own status on as the code; for example, status
        // 404 gives {404, msg, ""}.
        if (status != 200) {
            return new Object[]{status, msg, ""};
        }
        try {
            // On a 200 answer the message field holds the body text. A body with no code field
            // gives code 0, which both answer methods treat as failure. optString turns a data
            // object into its JSON text, which answerInviteCode parses again.
            JSONObject body = new JSONObject(msg);
            return new Object[]{body.optInt(Params.CONSTVALUE[213], 0),
                    body.optString(Params.CONSTVALUE[214], ""), body.optString(Params.CONSTVALUE[157], "")};
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            // A body that is not JSON gives {200, msg, ""}: answerCheck then calls onSuccess,
            // while answerInviteCode finds no data and calls onFailed with code 200.
            return new Object[]{status, msg, ""};
        }
    }

    /**
     * Success needs code 200 and a data object holding "inviteCode"; its "inviteUrl" goes along.
     */
    static void answerInviteCode(Context context, Object[] result, InviteCB cb) {
        int code = (Integer) result[0];
        String message = (String) result[1];
        String shareCode = "";
        String shareUrl = "";
        if (code == 200) {
            try {
                // Unparseable or missing data is caught below and leaves shareCode empty.
                JSONObject data = new JSONObject((String) result[2]);
                shareCode = data.optString("inviteCode", "");
                shareUrl = data.optString("inviteUrl", "");
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
        // The result event carries only the code and is logged on every path, before the callback.
        GameUtils.uploadSDKInnerEvent(context, GSEventDefine.INDEX_INVITE_GETRES_VALUE,
                GSEventDefine.INDEX_INVITE_GETRES, GSEventDefine.SHEET_INVITEFRIEND, "{\"code\":" + code + "}");
        // A 200 answer with no "inviteCode" still fails, carrying code 200 and the server's
        // message.
        if (code == 200 && !TextUtils.isEmpty(shareCode)) {
            cb.onSuccess(shareCode, shareUrl);
        } else {
            cb.onFailed(code, message);
        }
    }

    static void answerCheck(Context context, Object[] result, CheckInviteCB cb) {
        int code = (Integer) result[0];
        GameUtils.uploadSDKInnerEvent(context, GSEventDefine.INDEX_INVITE_CHECKRES_VALUE,
                GSEventDefine.INDEX_INVITE_CHECKRES, GSEventDefine.SHEET_INVITEFRIEND, "{\"code\":" + code + "}");
        // Only code 200 succeeds; the data part of the answer is never read.
        if (code == 200) {
            cb.onSuccess();
        } else {
            cb.onFail(code, (String) result[1]);
        }
    }
}
