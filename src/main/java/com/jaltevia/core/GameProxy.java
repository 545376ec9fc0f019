/*
 * Declares the contract that Game forwards to: one method for each SDK feature, plus the Android
 * lifecycle hooks and initApplication. Game loads an implementation by class name and installs it
 * in KarmaSDK, so an implementing class needs a public no-argument constructor. All methods return
 * void, so feature results reach the caller only through the callback parameters. Game never calls
 * the initHelpShiftPlugin or showHelpShift methods.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.CheckPayCB;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.callback.GetPriceCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.QueryBindListCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.SlgSwitchUserCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerifyShortCodeCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;

public interface GameProxy {
    /**
     * type arrives unchanged from Game, as it does for switchThirdUser, switchThirdUserV2 and
     * unbindThirdUser below.
     */
    void bindThirdUser(Activity activity, BindThirdCB bindThirdCB, int type);

    void deviceLogin(Activity activity, LoginCB loginCB);

    void getShortCode(Activity activity, String email, GetShortCodeCB getShortCodeCB);

    void verifyShortCode(Activity activity, String shortCode, VerifyShortCodeCB verifyShortCodeCB);

    void switchShortCode(Activity activity, String shortCode, LoginCB loginCB);

    void deviceLoginV2(Activity activity, LoginCB loginCB);

    void sendCode(Activity activity, String userName, int type, SendCodeCB sendCodeCB);

    void verseGuestLogin(Activity activity, VerseLoginCB loginCB);

    void slgLogin(Activity activity, SlgLoginCB loginCB);

    void verseLogin(Activity activity, String userName, String password, VerseLoginCB loginCB);

    void verseMinorLogin(Activity activity, String userName, String password, VerseLoginCB loginCB);

    void verseBind(Activity activity, String userName, String password, VerseBindCB verseBindCB);

    void register(Activity activity, String userName, String password, RegisterCB registerCB);

    void qrCodeLogin(Activity activity, VerseLoginCB loginCB);

    void tokenLogin(Activity activity, VerseLoginCB loginCB);

    void verseGetUserInfo(Activity activity, UserInfoCB userInfoCB);

    void verseSetUserName(Activity activity, String userName, SetUserNameCB setUserNameCB);

    void verseGetCpToken(Activity activity, CPTokenCB cpTokenCB);

    void requestWebURL(Activity activity, RequestWebUrlCB requestWebUrlCB);

    void initHelpShiftPlugin(Activity activity, String userId);

    void showHelpShiftConversation(Activity activity);

    void showHelpShiftFAQSection(Activity activity, String name);

    void showHelpShiftFAQs(Activity activity);

    void showHelpShiftSingleFAQ(Activity activity, String id);

    /**
     * Called by Game.initActivity before Game tries to show the debugger tool.
     */
    void initActivity(Activity activity, InitCB initCB);

    /**
     * Called by Game.initApplication right after this instance is installed in KarmaSDK, with the
     * same Context Game received; an exception thrown here is caught and logged by Game.
     */
    void initApplication(Context context);

    /**
     * Game adds nothing between the host's calls and these lifecycle hooks, so they arrive in
     * whatever order the host makes them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * Game hands over the same UserOrder and callback references it receives, so the
     * implementation works on the caller's own objects.
     */
    void pay(Activity activity, UserOrder userOrder, PayCB payCB);

    void payXsolla(Activity activity, UserOrder userOrder, PayCB payCB);

    void versePay(Activity activity, UserOrder userOrder, VersePayCB versePayCB);

    void submitData(DataBean dataBean, int dataType);

    void switchThirdUser(Activity activity, SwitchUserCB switchUserCB, int type);

    void switchThirdUserV2(Activity activity, SlgSwitchUserCB switchUserCB, int type);

    void unbindThirdUser(Activity activity, UnbindThirdCB unbindThirdCB, int type);

    void getGooglePriceList(Activity activity, GetPriceCB getPriceCB);

    void checkPayService(Context context, CheckPayCB checkPayCB);

    void getInviteFriendCode(Activity activity, InviteCB inviteCB);

    void getVerseInviteFriendCode(Activity activity, InviteCB inviteCB);

    void checkVerseInviteCode(Activity activity, String code, CheckInviteCB checkInviteCB);

    void checkInviteCode(Activity activity, String code, CheckInviteCB checkInviteCB);

    /**
     * delaySeconds and the hour and minute pair below reach this interface unchecked by Game, so
     * the implementation alone decides how out-of-range values are handled.
     */
    void localPushDelay(int notifyType, String title, String text, long delaySeconds, int messageId);

    void localPushTiming(int hour, int minute, int notifyType, String title, String text, int messageId);

    void cancelAllPush();

    void cancelLocalPush(int id);

    void queryFacebookFriendsList(Activity activity, FacebookFriendsCB facebookFriendsCB);

    void shareURL(Activity activity, int shareType, String url, ShareCB shareCB);

    void checkUnConsumeItems();

    /**
     * Unlike most methods here, this one and checkUnConsumeItems take no Activity or Context, so
     * an implementation must get any it needs from earlier calls.
     */
    void queryBindList(QueryBindListCB listCallback);
}
