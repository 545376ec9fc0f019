/*
 * Forwards every public call from the game to a GameProxy implementation held by the KarmaSDK
 * singleton, so this class keeps no state of its own beyond two constants. initApplication must
 * run first: it loads the implementation class by name through reflection, installs it with
 * setGameImplement and then initializes it. Every other method except getDefaultCurrency reaches
 * that instance through getGameImplement, passing its arguments and callback on unchanged, and
 * results come back only through the callback objects. initActivity also tries to show an optional
 * debugger tool found by reflection.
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
import com.jaltevia.log.LogFactory;

import java.lang.reflect.Method;

/**
 * game control code
 */
public class Game {

    /**
     * Constant null that getDefaultCurrency tests; nothing here ever assigns it another value.
     */
    private static final String payStyle = null;
    private static final int REQUEST_CODE_SCAN = 0;

    // provide user to bind a user by third account
    public void bindThirdUser(Activity activity, BindThirdCB bindThirdCB, int type) {
        // type picks the third-party account kind; Game passes it through unchecked, so an unknown
        // value reaches the implementation as given.
        KarmaSDK.getInstance().getGameImplement().bindThirdUser(activity, bindThirdCB, type);
    }

    //provide device login
    public void deviceLogin(Activity activity, LoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().deviceLogin(activity, loginCB);
    }

    //provide short code get
    public void getShortCode(Activity activity, String email, GetShortCodeCB getShortCodeCB) {
        KarmaSDK.getInstance().getGameImplement().getShortCode(activity, email, getShortCodeCB);
    }

    //provide verification short code
    public void verifyShortCode(Activity activity, String code, VerifyShortCodeCB verifyShortCodeCB) {
        KarmaSDK.getInstance().getGameImplement().verifyShortCode(activity, code, verifyShortCodeCB);
    }

    //provide switch device user
    public void switchShortCode(Activity activity, String code, LoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().switchShortCode(activity, code, loginCB);
    }

    //provide device login
    public void deviceLoginV2(Activity activity, LoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().deviceLoginV2(activity, loginCB);
    }

    //provide send code
    public void sendCode(Activity activity, String userName, int type, SendCodeCB sendCodeCB) {
        KarmaSDK.getInstance().getGameImplement().sendCode(activity, userName, type, sendCodeCB);
    }

    // provide user to login by verse guest model
    public void verseGuestLogin(Activity activity, VerseLoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().verseGuestLogin(activity, loginCB);
    }

    //slg login
    public void slgLogin(Activity activity, SlgLoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().slgLogin(activity, loginCB);
    }

    // provide user to login by verse account
    public void verseLogin(Activity activity, String userName, String password, VerseLoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().verseLogin(activity, userName, password, loginCB);
    }

    // provide user to minor login by verse account
    public void verseMinorLogin(Activity activity, String userName, String password, VerseLoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().verseMinorLogin(activity, userName, password, loginCB);
    }

    // provide user to bind by verse account
    public void verseBind(Activity activity, String userName, String password, VerseBindCB verseBindCB) {
        KarmaSDK.getInstance().getGameImplement().verseBind(activity, userName, password, verseBindCB);
    }

    // provide user to register by verse account
    public void register(Activity activity, String userName, String password, RegisterCB registerCB) {
        KarmaSDK.getInstance().getGameImplement().register(activity, userName, password, registerCB);
    }

    // provide user to login by qr code
    public void qrCodeLogin(Activity activity, VerseLoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().qrCodeLogin(activity, loginCB);
    }

    // provide user to token login
    public void tokenLogin(Activity activity, VerseLoginCB loginCB) {
        KarmaSDK.getInstance().getGameImplement().tokenLogin(activity, loginCB);
    }

    // provide user to get verse account info
    public void verseGetUserInfo(Activity activity, UserInfoCB userInfoCB) {
        KarmaSDK.getInstance().getGameImplement().verseGetUserInfo(activity, userInfoCB);
    }

    // provide user to change name
    public void verseSetUserName(Activity activity, String userName, SetUserNameCB setUserNameCB) {
        KarmaSDK.getInstance().getGameImplement().verseSetUserName(activity, userName, setUserNameCB);
    }


    //provide user to get cp user token
    public void verseGetCpToken(Activity activity, CPTokenCB cpTokenCB) {
        KarmaSDK.getInstance().getGameImplement().verseGetCpToken(activity, cpTokenCB);
    }

    //request web url
    public void requestWebURL(Activity activity, RequestWebUrlCB requestWebUrlCB) {
        KarmaSDK.getInstance().getGameImplement().requestWebURL(activity, requestWebUrlCB);
    }

    /**
     * Returns 0 when payStyle is null and 1 otherwise; with payStyle fixed at null the result is 0
     * for every call, and the activity argument is never read.
     */
    public int getDefaultCurrency(Activity activity) {
        return payStyle == null ? 0 : 1;
    }

    //provide some init data for the user
    public void initActivity(final Activity activity, final InitCB initCB) {
        // The implementation's initActivity is called first and the debugger tool only afterwards,
        // so the tool appears once that call returns; nothing here waits for initCB to fire.
        KarmaSDK.getInstance().getGameImplement().initActivity(activity, initCB);

        initDebuggerTool(activity);

    }


    // shows the debugger tool if it is bundled; silently skipped otherwise
    private void initDebuggerTool(Activity activity) {
        try {
            // Throws ClassNotFoundException when the tool is not packaged with the app, which the
            // empty catch below turns into a no-op.
            Class<?> clazz = Class.forName("com.dravavia.debug.KarmaDebugger");
            Method method = clazz.getMethod("show", Activity.class);
            // The null receiver works only because show is a static method taking one Activity; an
            // exception thrown inside show arrives wrapped as InvocationTargetException and is
            // swallowed by the same catch.
            method.invoke(null, activity);
        } catch (Exception e) {
        }
    }


    //initApplication
    public void initApplication(Context context) {
        try {
            // The implementation class name is read from Params.CONSTVALUE at index 30;
            // newInstance needs a public no-argument constructor, and the cast below throws
            // ClassCastException if the class does not implement GameProxy.
            Class<?> proxy = Class.forName(Params.CONSTVALUE[30]);
            GameProxy payProxy = (GameProxy) proxy.newInstance();
            // The instance is installed before its own initApplication runs, so code reached from
            // inside that call can already get it through getGameImplement.
            KarmaSDK.getInstance().setGameImplement(payProxy);

            KarmaSDK.getInstance().getGameImplement().initApplication(context);

            // Runs only when every earlier step succeeds, since it sits inside the same try block.
            GameUtils.setLogDebug(context);
        } catch (Exception e) {
            // Failures are only logged. When loading, instantiating or casting fails,
            // setGameImplement is never reached, and the forwarding methods below use whatever
            // KarmaSDK held beforehand.
            LogFactory.getLogger().error("occur exception: " + e);
        }
    }


    /**
     * The lifecycle forwards below need the host Activity to call each one from its own matching
     * callback so the implementation sees the same sequence; the request and result codes are
     * passed on untouched.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        KarmaSDK.getInstance().getGameImplement().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onCreate(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onCreate(activity);
    }

    public void onDestroy(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        KarmaSDK.getInstance().getGameImplement().onNewIntent(intent);
    }

    public void onPause(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onPause(activity);
    }

    public void onRestart(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onRestart(activity);
    }

    public void onResume(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onResume(activity);
    }

    public void onStart(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onStart(activity);
    }

    public void onStop(Activity activity) {
        KarmaSDK.getInstance().getGameImplement().onStop(activity);
    }

    /**
     * pay, payXsolla and versePay all take a UserOrder; they differ only in which implementation
     * method receives it and, for versePay, in reporting through a VersePayCB instead of a PayCB.
     */
    public void pay(Activity activity, UserOrder userOrder, PayCB payCB) {
        KarmaSDK.getInstance().getGameImplement().pay(activity, userOrder, payCB);
    }

    public void payXsolla(Activity activity, UserOrder userOrder, PayCB payCB) {
        KarmaSDK.getInstance().getGameImplement().payXsolla(activity, userOrder, payCB);
    }

    //verse pay
    public void versePay(Activity activity, UserOrder userOrder, VersePayCB versePayCB) {
        KarmaSDK.getInstance().getGameImplement().versePay(activity, userOrder, versePayCB);
    }

    //submit user data
    public void submitData(DataBean dataBean, int dataType) {
        // dataType is forwarded with no range check here.
        KarmaSDK.getInstance().getGameImplement().submitData(dataBean, dataType);
    }

    //switch user
    public void switchThirdUser(Activity activity, SwitchUserCB switchUserCB, int type) {
        KarmaSDK.getInstance().getGameImplement().switchThirdUser(activity, switchUserCB, type);
    }

    /**
     * Same forwarding as switchThirdUser, but results come back through a SlgSwitchUserCB instead.
     */
    public void switchThirdUserV2(Activity activity, SlgSwitchUserCB switchUserCB, int type) {
        KarmaSDK.getInstance().getGameImplement().switchThirdUserV2(activity, switchUserCB, type);
    }

    public void unbindThirdUser(Activity activity, UnbindThirdCB unbindThirdCB, int type) {
        KarmaSDK.getInstance().getGameImplement().unbindThirdUser(activity, unbindThirdCB, type);
    }

    public void getGooglePriceList(Activity activity, GetPriceCB getPriceCB) {
        KarmaSDK.getInstance().getGameImplement().getGooglePriceList(activity, getPriceCB);
    }

    public void checkPayService(Context context, CheckPayCB checkPayCB) {
        KarmaSDK.getInstance().getGameImplement().checkPayService(context, checkPayCB);
    }

    public void getInviteFriendCode(Activity activity, InviteCB inviteCB) {
        KarmaSDK.getInstance().getGameImplement().getInviteFriendCode(activity, inviteCB);
    }

    public void getVerseInviteFriendCode(Activity activity, InviteCB inviteCB) {
        KarmaSDK.getInstance().getGameImplement().getVerseInviteFriendCode(activity, inviteCB);
    }

    public void checkVerseInviteCode(Activity activity, String code, CheckInviteCB checkInviteCB) {
        KarmaSDK.getInstance().getGameImplement().checkVerseInviteCode(activity, code, checkInviteCB);
    }

    public void checkInviteCode(Activity activity, String code, CheckInviteCB checkInviteCB) {
        KarmaSDK.getInstance().getGameImplement().checkInviteCode(activity, code, checkInviteCB);
    }

    /**
     * No range checks happen here, so a zero or negative delaySeconds reaches the implementation
     * as given.
     */
    public void localPushDelay(int notifyType, String title, String text, long delaySeconds, int messageId) {
        KarmaSDK.getInstance().getGameImplement().localPushDelay(notifyType, title, text, delaySeconds, messageId);
    }

    /**
     * hour and minute are forwarded unchecked; any validation is left to the implementation.
     */
    public void localPushTiming(int hour, int minute, int notifyType, String title, String text, int messageId) {
        KarmaSDK.getInstance().getGameImplement().localPushTiming(hour, minute, notifyType, title, text, messageId);
    }

    /**
     * Clears every scheduled local notification, whereas cancelLocalPush below removes only the
     * one matching the given id.
     */
    public void cancelAllPush() {
        KarmaSDK.getInstance().getGameImplement().cancelAllPush();
    }

    public void cancelLocalPush(int id) {
        KarmaSDK.getInstance().getGameImplement().cancelLocalPush(id);
    }


    public void queryFacebookFriendsList(Activity activity, FacebookFriendsCB facebookFriendsCB) {
        KarmaSDK.getInstance().getGameImplement().queryFacebookFriendsList(activity, facebookFriendsCB);
    }

    public void shareURL(Activity activity, int shareType, String url, ShareCB shareCB) {
        KarmaSDK.getInstance().getGameImplement().shareURL(activity, shareType, url, shareCB);
    }

    public void checkUnConsumeItems() {
        KarmaSDK.getInstance().getGameImplement().checkUnConsumeItems();
    }

    public void queryBindList(QueryBindListCB listCallback) {
        KarmaSDK.getInstance().getGameImplement().queryBindList(listCallback);
    }

}
