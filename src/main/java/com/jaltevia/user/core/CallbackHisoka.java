/*
 * Relays the outcomes of login, account switching, third-party binding, payment, short-code and
 * several account requests to listeners that callers register through the setters. It is a single
 * shared instance, and it also holds the current game user id and the bound Google and Facebook
 * ids. Each relay method posts the listener call onto the UI thread of PluginManager's current
 * Activity, and it drops the result silently when there is no Activity. callbackSuccess turns raw
 * server fields into a LoginResult, reads the bound accounts from the thirdList JSON, updates the
 * shared ids, and then dispatches by action string. Most failure relays clean the message and cut
 * it to 500 characters. Pay results first finish the Activities recorded through addActivity.
 */
package com.jaltevia.user.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.LoginResult;
import com.jaltevia.bean.ShortCodeEventBean;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.GetShortCodeCB;
import com.jaltevia.callback.IsTokenVailidCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.SlgSwitchUserCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerifyShortCodeCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.util.FacebookFriendsUtils;
import com.jaltevia.user.util.KarmaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 回调处理类
 *
 */
public class CallbackHisoka {
	
	/** 日志打印 */
	private final static ILogger logger = LogFactory.getLogger();
	
	/** 单例 */
	private static final CallbackHisoka mInstance = new CallbackHisoka();
	
	/** 当前真正登录的用户的游戏uid 游戏唯一 */
	private String curUserId = "";
	/** 当前登录用户绑定的google id */
	private String curThirdGoogleId = "";
	/** 当前真正登录的用户的fb id */
	private String curThirdFacebookId = "";
	/**
	 * 当前设备已经登录的GOOGLE账号
	 */
	private String currentGoogleSignInAccountId = "";
	
	/** 支付回调 */
	private PayCB mPayCb = null;
	/**
	 * Listener for the Verse pay flow. The payVerse* methods report to it, while pay* report to
	 * mPayCb, and its failure call always receives "0" as the code.
	 */
	private VersePayCB mVersePayCb = null;
	
	/** 登录回调 */
	private LoginCB mLoginCb = null;
	
	/** 获取短码回调 */
	private GetShortCodeCB mGetShortCodeCb = null;
	
	/** 校验短码回调 */
	private VerifyShortCodeCB mVerifyShortCodeCb = null;
	
	/**
	 * Listener that receives requestWebUrlSucess and requestWebUrlFail results. Both relays call
	 * it without a null check, so it has to be set before either result arrives.
	 */
	private RequestWebUrlCB mRequestWebUrlCB = null;
	/** 登录回调 */
	private VerseLoginCB mVerseLoginCb = null;
	/** SLG登录 */
	private SlgLoginCB mSlgLoginCb = null;
	
	/** 绑定回调 */
	private VerseBindCB mVerseBindCb = null;
	
	/**
	 * Listener that tokenSucess and tokenFail call without a null check, so setTokenCbCB must run
	 * first.
	 */
	private IsTokenVailidCB mTokenCb = null;
	
	/**
	 * Target of the verseGetUserInfo relays. It is used unchecked, so setUserInfoCB has to come
	 * before any result.
	 */
	private UserInfoCB mUserInfoCb = null;
	/** 注册回调 */
	private RegisterCB mRegisterCb = null;
	
	/**
	 * Target of the verseGetCPToken relays. It is set through setCPTokenCB and used without a null
	 * check.
	 */
	private CPTokenCB mCPTokenCb = null;
	
	/**
	 * Target of the verseSetUserName relays. It is set through setUserNameCB and used without a
	 * null check.
	 */
	private SetUserNameCB mUserNameCb = null;
	
	/**
	 * Target of verseCodeSuccess and verseCodeFail. It is set through sendCode, which only stores
	 * the listener.
	 */
	private SendCodeCB mSendCodeCb = null;
	
	/** 绑定第三方回调 */
	private BindThirdCB mBindThirdCb = null;	
	/** 解绑第三方回调 */
	private UnbindThirdCB mUnbindThirdCb = null;
	
	/** 切换登录回调 */
	private SwitchUserCB mSwitchUserCb = null;
	/** 切换登录回调 */
	private SlgSwitchUserCB mSwitchUserCbV2 = null;
	
	/** Activity列表，用于支付结束的时候关闭Activity */
	private final List<Activity> mActivityList = new ArrayList<Activity>();
	
	/**
	 * Exposed only through isLoginV2 and setIsLoginV2. No relay in this class branches on it.
	 */
	private boolean bIsLoginV2 = false;
	/**
	 * Decides which listener switchFail reports to: true sends failures to mSwitchUserCbV2 and
	 * false sends them to mSwitchUserCb. switchSuccess and switchFailV2 ignore it.
	 */
	private boolean bIsSwitchV2 = false;
	
	/**
	 * Set by callers before a switch. After a successful "switchLogin", callbackSuccess treats 1
	 * as the Facebook case and refreshes the friends state; any other value skips the refresh.
	 */
	private int curSwitchType = 0;
	
	/** 单例 */
	public static CallbackHisoka getInstance() {
		// Created eagerly when the class loads, so every caller shares one set of listeners, flags
		// and ids.
		return mInstance;
	}
	
	public int getCurSwithType(){
		// Returns the value last set through setCurSwithType, or 0 if it was never set.
		return curSwitchType;
	}
	
	public void setCurSwithType(int curType){
		// Read only once a "switchLogin" success reaches callbackSuccess, so it has to be set
		// before that result arrives.
		curSwitchType = curType;
	}
	
	public boolean isLoginV2(){
		return bIsLoginV2;
	}
	
	public void setIsLoginV2(boolean b){
		bIsLoginV2 = b;
	}
	
	public boolean isSwitchV2(){
		return bIsSwitchV2;
	}
	
	public void setIsSwitchV2(boolean b){
		bIsSwitchV2 = b;
	}
	/**
	 * 设置当前真正登录的用户的游戏uid
	 * @param curUserId
	 */
	public void setCurUserId(String curUserId) {
		// callbackSuccess never writes this field. It only reads it for the Facebook friends
		// refresh, so it keeps whatever a caller last set here.
		this.curUserId = curUserId;
	}

	/**
	 * 获取当前真正登录的用户的游戏uid
	 * @return
	 */
	public String getCurUserId() {
		return curUserId;
	}

	/**
	 * 设置当前登录用户绑定的google id
	 * @param curThirdGoogleId
	 */
	public void setCurGoogleUid(String curThirdGoogleId) {
		// callbackSuccess overwrites this from thirdList and resets it to "" when the result has
		// no Google binding, so a value set here lasts only until the next successful callback.
		this.curThirdGoogleId = curThirdGoogleId;
	}
	
	/**
	 * 获取当前登录用户绑定的google id
	 * @return
	 */
	public String getCurGoogleUid() {
		return curThirdGoogleId;
	}

	/**
	 * 设置当前真正登录的用户的fb id
	 * @param curThirdFacebookId
	 */
	public void setCurFacebookUid(String curThirdFacebookId) {
		// Same lifetime as the Google id: the next callbackSuccess replaces it, or clears it to ""
		// when no Facebook entry is bound.
		this.curThirdFacebookId = curThirdFacebookId;
	}
	
	/**
	 * 获取当前真正登录的用户的fb id
	 * @return
	 */
	public String getCurFacebookUid() {
		return curThirdFacebookId;
	}
	
	/**
	 * 获取当前设备已经登录的GOOGLE账号
	 */
	public String getCurrentGoogleSignInAccountId() {
		// Kept apart from curThirdGoogleId. Nothing in this class copies one into the other.
		return currentGoogleSignInAccountId;
	}
	
	/**
	 * 设置当前设备已经登录的GOOGLE账号
	 */
	public void setCurrentGoogleSignInAccountId(
			String currentGoogleSignInAccountId) {
		// Only stores the value; no relay here reads it.
		this.currentGoogleSignInAccountId = currentGoogleSignInAccountId;
	}

	/*****************************************************************
	 *                P A Y
	 ****************************************************************/
	/**
	 * Pay - Success
	 */
	public void paySuccess(final String transId) {
		// The tracked Activities are finished before the host Activity check, so pay screens close
		// even when the result itself is dropped for lack of an Activity.
		closeActivity();
		// The Activity is fetched again for runOnUiThread rather than cached, so both calls depend
		// on PluginManager still holding it.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		// The listener runs on the main thread. A null mPayCb silently discards the result.
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mPayCb !=null){
					mPayCb.onPaySuccess(transId);
				}
			}
		});
	}
	/**
	 * Pay - Failed
	 */
	public void payFail() {
		// Same order as paySuccess: close the tracked Activities, check the host, then post
		// onPayFail if a listener exists.
		closeActivity();
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mPayCb !=null){
					mPayCb.onPayFail();
				}
			}
		});
	}
	/**
	 * Pay - Cancel 支付取消
	 */
	public void payCancel() {
		// Cancellation also finishes the tracked Activities before it is reported.
		closeActivity();
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mPayCb !=null){
					mPayCb.onPayCancel();
				}
			}
		});
	}
	
	public void payVerseSuccess(final String transId) {
		// Verse counterpart of paySuccess. It reports to mVersePayCb and leaves mPayCb alone.
		closeActivity();
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mVersePayCb !=null){
					mVersePayCb.onPaySuccess(transId);
				}
			}
		});
	}
	
	/**
	 * closeActivity shares one Activity list between both pay flows, so this also finishes
	 * Activities added during a plain pay.
	 */
	public void payVerseFail() {
		closeActivity();
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mVersePayCb !=null){
					// The Verse failure callback takes a code string, and this path always passes
					// "0".
					mVersePayCb.onPayFail("0");
				}
			}
		});
	}
	
	/**
	 * Closes the tracked Activities, then reports onPayCancel to the Verse listener if one is set.
	 */
	public void payVerseCancel() {
		closeActivity();
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mVersePayCb !=null){
					mVersePayCb.onPayCancel();
				}
			}
		});
	}
	
	/**
	 * 关闭所有已添加的Activity
	 */
	public void closeActivity() {
		// mActivityList is final and initialised inline, so in practice only the empty check
		// matters.
		if(null == mActivityList || mActivityList.isEmpty()) return ;
		// 倒序移除并结束Activity
		for(int i=mActivityList.size()-1; i>=0; i--) {
			// Removing from the end means no index shifts while the loop runs. The list ends empty
			// even when entries are null or already finishing.
			Activity activity = mActivityList.remove(i);
			// An Activity that was added twice is finished on its first visit, and the second
			// visit sees isFinishing() and skips it.
			if(activity ==null || activity.isFinishing()) continue ;
			activity.finish();
		}
	}
	/** 设置支付回调 */
	public void setPayCB(PayCB payCb) {
		// Clearing here forgets Activities recorded for an earlier pay without finishing them.
		// Only Activities added after this call close when the result comes in.
		mActivityList.clear();
		
		this.mPayCb = payCb;
	}
	
	public void setVersePayCB(VersePayCB payCb) {
		// Same reset as setPayCB, because both pay flows share mActivityList.
		mActivityList.clear();
		
		this.mVersePayCb = payCb;
	}
	/** 设置登录回调 */
	public void setLoginCB(LoginCB loginCb) {
		// Must be set before loginSucess or loginFail posts, since both call mLoginCb without a
		// null check.
		this.mLoginCb = loginCb;
	}
	
	/** 获取短码回调 */
	public GetShortCodeCB getmGetShortCodeCb() {
		// Exposes the stored listener so other code can reach it directly.
		return mGetShortCodeCb;
	}
	/** 设置获取短码回调 */
	public void setmGetShortCodeCb(GetShortCodeCB mGetShortCodeCb) {
		// getShortCodeFail and getShortCodeSucess call this listener unchecked once the host
		// Activity is present.
		this.mGetShortCodeCb = mGetShortCodeCb;
	}
	
	public VerifyShortCodeCB getmVerifyShortCodeCb() {
		// Exposes the short-code verification listener set below.
		return mVerifyShortCodeCb;
	}
	
	public void setmVerifyShortCodeCb(VerifyShortCodeCB mVerifyShortCodeCb) {
		// Used unchecked by verifyShortCodeFail and verifyShortCodeSucess.
		this.mVerifyShortCodeCb = mVerifyShortCodeCb;
	}
	
	public RequestWebUrlCB getmRequestWebUrlCB() {
		// Exposes the web URL listener set below.
		return mRequestWebUrlCB;
	}
	
	public void setmRequestWebUrlCB(RequestWebUrlCB mRequestWebUrlCB) {
		// Replaces any earlier listener. Results already posted to the UI thread read the field
		// when they run.
		this.mRequestWebUrlCB = mRequestWebUrlCB;
	}
	
	public void setVerseLoginCB(VerseLoginCB loginCb) {
		// Used unchecked by verseLoginSuccess and verseLoginFail.
		this.mVerseLoginCb = loginCb;
	}
	
	public void setSlgLoginCB(SlgLoginCB loginCb) {
		// Used unchecked by slgLoginSuccess and slgLoginFail.
		this.mSlgLoginCb = loginCb;
	}
	
	public void setVerseBindCB(VerseBindCB bindCb) {
		// Used unchecked by verseBindSuccess and verseBindFail.
		this.mVerseBindCb = bindCb;
	}
	
	public void setTokenCbCB(IsTokenVailidCB tokenCb) {
		this.mTokenCb = tokenCb;
	}
	
	public void setUserInfoCB(UserInfoCB cb) {
		this.mUserInfoCb = cb;
	}
	
	public void register(RegisterCB cb) {
		// Despite its name, it only stores the listener for the verseRegister relays and sends no
		// request.
		this.mRegisterCb = cb;
	}
	
	public void sendCode(SendCodeCB cb) {
		// Only stores the listener for verseCodeSuccess and verseCodeFail.
		this.mSendCodeCb = cb;
	}
	
	public void setUserNameCB(SetUserNameCB cb) {
		this.mUserNameCb = cb;
	}
	
	public void setCPTokenCB(CPTokenCB cb) {
		this.mCPTokenCb = cb;
	}
	/*****************************************************************
	 *                L O G I N
	 ****************************************************************/
	/**
	 * Login - Failed
	 */
	public void loginFail(final int errorCode, final String msg) {
		
		// With no host Activity the method returns before logging, so the failure leaves no trace
		// at all.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("login fail, code: %s, msg: %s", errorCode, msg);
				// deleteJsonFuhao may return null. Null becomes "", and a longer result is cut to
				// its first 500 chars, so a 620-char message arrives as 500.
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				// The cleaned and capped text goes out, while the log line above records the raw
				// msg.
				mLoginCb.onLoginFailed(errorCode, mMsg);
			}
		});
	}
	
	/**
	 * Login - Success
	 */
	public void loginSucess(final LoginResult result) {
		
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("login success");		
				// handleFbNickName edits result in place before the listener receives it.
				mLoginCb.onLoginSuccess(handleFbNickName(result));
			}
		});
	}
	
	/*****************************************************************
	 *                Verse 登录
	 ****************************************************************/
	public void verseLoginFail(final int errorCode, final String msg) {
		
		// Same cleaning and 500-char cap as loginFail, delivered to mVerseLoginCb.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("login fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				mVerseLoginCb.onVerseLoginFailed(errorCode, mMsg);
			}
		});
	}
	
	/**
	 * Same failure handling as loginFail, delivered to the SLG login listener.
	 */
	public void slgLoginFail(final int errorCode, final String msg) {

		if (PluginManager.getInstance().getActivity() == null) {
			return;
		}
		
		PluginManager.getInstance().getActivity()
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logger.error("login fail, code: %s, msg: %s", errorCode, msg);
						String mMsg = JsonUtil.deleteJsonFuhao(msg);
						if (mMsg != null) {
							int len = mMsg.length();
							if (len > 500) {
								mMsg = mMsg.substring(0, 500);
							}
						} else {
							mMsg = "";
						}
						mSlgLoginCb.onSlgLoginFailed(errorCode, mMsg);
					}
				});
	}
	
	/**
	 * Same cleaning and cap, delivered to mVerseBindCb even though the log text reads as a login
	 * failure.
	 */
	public void verseBindFail(final int errorCode, final String msg) {
		
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("login fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				mVerseBindCb.onVerseBindFailed(errorCode, mMsg);
			}
		});
	}
	/*****************************************************************
	 *               验证Token是否有效
	 ****************************************************************/
	public void tokenSucess() {
		
		// Takes no data and only signals the token listener.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("login success");		
				mTokenCb.tokenSuccess();
			}
		});
	}
	
	public void tokenFail(final int errorCode, final String msg) {
		
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("login fail, code: %s, msg: %s", errorCode, msg);
				// Unlike most failure relays, msg reaches the listener raw, with no cleaning and
				// no length cap.
				mTokenCb.tokenFail(errorCode, msg);
			}
		});
	}
	
	/*****************************************************************
	 *               获取用户信息
	 ****************************************************************/
	public void verseGetUserInfoSucc(final String data) {
		
		// The user info payload is passed through as the raw string it arrived as.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("get user info success");		
				mUserInfoCb.getUserInfoSucc(data);
			}
		});
	}
	
	public void verseGetUserInfoFail(final int errorCode, final String msg) {
		
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("get user info fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				// The listener gets the cleaned message, at most 500 chars, or "" when cleaning
				// yields null.
				mUserInfoCb.getUserInfoFail(errorCode, mMsg);
			}
		});
	}
	
	/**
	 * Verse Login - Success
	 */
	public void verseLoginSuccess(final String data) {
		
		// The raw login data string is logged in full and then forwarded unchanged.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("login success: %s", data);		
				mVerseLoginCb.onVerseLoginSuccess(data);
			}
		});
	}
	
	/**
	 * SLG Login - Success
	 */
	public void slgLoginSuccess(final String data) {

		// SLG counterpart of verseLoginSuccess, forwarding the data string as given.
		if (PluginManager.getInstance().getActivity() == null) {
			return;
		}
		PluginManager.getInstance().getActivity()
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logger.debug("login success: %s", data);
						mSlgLoginCb.onSlgLoginSuccess(data);
					}
				});
	}

	/**
	 * Verse Bind - Success
	 */
	public void verseBindSuccess(final String data)  {
		
		// Forwards the bind data string unchanged to mVerseBindCb.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("bind success: %s", data);		
				mVerseBindCb.onVerseBindSuccess(data);
			}
		});
	}
	/**
	 * Verse 注册 - Success
	 */
	public void verseRegisterSuccess(final String data) {
		
		// Forwards registration data unchanged. mRegisterCb must have been set through register.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("register success: %s", data);		
				mRegisterCb.onRegisterSuccess(data);
			}
		});
	}
	/**
	 * Verse 注册  - Failed
	 */
	public void verseRegisterFail(final int errorCode, final String msg) {
		
		// Registration failures get the usual cleaning and 500-char cap before they reach the
		// listener.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("register fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				mRegisterCb.onRegisterFailed(errorCode, mMsg);
			}
		});
	}
	/**
	 * Verse 发送验证码 - Success
	 */
	public void verseCodeSuccess(final String data) {
		
		// Forwards the send-code result string unchanged.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("get verify code success: %s", data);		
				mSendCodeCb.onSendCodeSuccess(data);
			}
		});
	}
	/**
	 * Verse 发送验证码 - Failed
	 */
	public void verseCodeFail(final int errorCode,final String msg) {
		
		// Cleans and caps the message the same way as the other Verse failures.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("get verify code fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				mSendCodeCb.onSendCodeFailed(errorCode, mMsg);
			}
		});
	}
	/**
	 * Verse 设置用户名 失败
	 */
	public void verseSetUserNameFail(final int errorCode,final String msg) {
		
		// Failure path for setting a user name, with the same message handling.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("set user name fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				// The listener's failure method is named SetUserNameFail, with a capital S, and is
				// called as such.
				mUserNameCb.SetUserNameFail(errorCode, mMsg);
			}
		});
	}
	/**
	 * Verse 设置用户名 成功
	 */
	public void verseSetUserNameSuccess(final String data) {
		
		// Forwards data to setUserNameSucc, which is spelled differently from the failure method.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("set user name success");		
				mUserNameCb.setUserNameSucc(data);
			}
		});
	}
	/**
	 * Verse 获取cp自定义token 失败
	 */
	public void verseGetCPTokenFail(final int errorCode,final String msg) {
		
		// Cleans and caps the message before it reaches mCPTokenCb.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("get cp token fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				mCPTokenCb.getCpTokenFail(errorCode, mMsg);
			}
		});
	}
	/**
	 * Verse 获取cp自定义token 成功
	 */
	public void verseGetCPTokenSuccess(final String data) {
		
		// Forwards the token data unchanged to mCPTokenCb.
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("get cp token success");		
				mCPTokenCb.getCpTokenSucc(data);
			}
		});
	}
	
	/**
	 * 已绑定facebook但昵称为空时，将昵称设为"."，避免回调方拿到空值
	 * @param result
	 */
	public LoginResult handleFbNickName(LoginResult result){
		// result must not be null. The object is changed in place and handed back, and results
		// without a Facebook binding keep an empty nickname as it is.
		if(result.isHasBindFacebook()){
			if(TextUtils.isEmpty(result.getFacebookNickName())){
				result.setFacebookNickName(".");
			}
		}
		return result;
	}
	
	/*****************************************************************
	 *                 绑定第三方账号
	 ****************************************************************/
	/**
	 * 绑定第三方回调
	 * @param bindThirdCb
	 */
	public void setBindThirdCB(BindThirdCB bindThirdCb) {
		// Used unchecked by bindSuccess and bindFail, and bindSuccess is reached from
		// callbackSuccess for the "bind" action.
		this.mBindThirdCb = bindThirdCb;
	}
	
	/**
	 * 绑定Bind - Success
	 */
	public void bindSuccess(final String msg) {
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("bind success: %s", msg);
				// Null or empty msg becomes ".", so the listener never gets an empty string.
				// callbackSuccess always passes "bind success".
				String sendMsg = msg ;
				if(TextUtils.isEmpty(msg)) {
					sendMsg = "." ;
				}
				mBindThirdCb.onBindSuccess(sendMsg);
			}
		});
	}
	/**
	 * 绑定Bind - Failed
	 */
	public void bindFail(final int errorCode, final String msg)  {
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("bind fail, code: %s, msg: %s", errorCode, msg);
				// The message reaches the listener as given, without the 500-char cap. A "bind"
				// failure from handleCallback has already been cleaned once upstream.
				mBindThirdCb.onBindFailed(errorCode, msg);
			}
		});
	}
	/*****************************************************************
	 *                 解绑第三方账号
	 ****************************************************************/
	/**
	 * unbind - Success
	 */
	public void unbindSuccess() {
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("unbind success");
				// mUnbindThirdCb is called without a null check, so setUnbindThirdCB has to run
				// before any unbind result.
				mUnbindThirdCb.onUnbindSuccess();
			}
		});
	}
	/**
	 * unbind - Failed
	 */
	public void unbindFail(final int errorCode, final String msg) {
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("unbind fail, code: %s, msg: %s", errorCode, msg);
				// Delivers the raw message, like bindFail.
				mUnbindThirdCb.onUnbindFailed(errorCode, msg);
			}
		});
	}

	/** 解绑第三方回调 */
	public void setUnbindThirdCB(UnbindThirdCB unbindThirdCb) {
		this.mUnbindThirdCb = unbindThirdCb;
	}
	
	/*****************************************************************
	 *                切换登录
	 ****************************************************************/
	public void setSwitchUserCB(SwitchUserCB switchCb) {
		// This listener receives the LoginResult that callbackSuccess builds for "switchLogin",
		// whatever the V2 flag says.
		this.mSwitchUserCb = switchCb;
	}
	
	/**
	 * 切换SwitchLogin - Success
	 */
	public void switchSuccess(final LoginResult result) {
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike loginSucess, a missing listener is tolerated here and the result is
				// discarded.
				if(mSwitchUserCb !=null){
					mSwitchUserCb.onSwitchSuccess(handleFbNickName(result));
				}
			}
		});
	}
	
	/**
	 * 切换SwitchLogin - Failed
	 */
	public void switchFail(final int code, final String message) {
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("switch fail: %s, message: %s", code, message);
				// Reads the flag through mInstance, which is this same object. When the chosen
				// listener is null the failure is only logged, with no fallback to the other
				// listener.
				if(mInstance.isSwitchV2()){
					if(mSwitchUserCbV2 != null){
						mSwitchUserCbV2.onFailure(code, message);
					}else{
						logger.error("mSwitchUserCbV2 is null");
					}
				}else{
					if(mSwitchUserCb != null){
						mSwitchUserCb.onSwitchFail(code, message);
					}else{
						logger.error("mSwitchUserCb is null");
					}
				}
			}
		});
	}
	
	/**
	 * This listener gets string results through switchSuccessV2 and switchFailV2, and gets
	 * switchFail results while isSwitchV2() is true.
	 */
	public void setSwitchUserCBV2(SlgSwitchUserCB cb) {
		this.mSwitchUserCbV2 = cb;
	}
	
	/**
	 * Takes a raw string rather than a LoginResult. callbackSuccess never calls it, so callers
	 * post V2 successes here directly.
	 */
	public void switchSuccessV2(final String result) {
		if (PluginManager.getInstance().getActivity() == null) {
			return;
		}
		PluginManager.getInstance().getActivity()
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Builds the log line by concatenation, so the full result string is
						// logged.
						logger.debug("switch v2 success: " + result);
						if (mSwitchUserCbV2 != null) {
							mSwitchUserCbV2.onSuccess(result);
						}
					}
				});
	}
	
	/**
	 * Always goes to the V2 listener, whatever bIsSwitchV2 says, unless that listener is null.
	 */
	public void switchFailV2(final int code, final String message) {
		if (PluginManager.getInstance().getActivity() == null) {
			return;
		}
		PluginManager.getInstance().getActivity()
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logger.debug("switch v2 fail: %s, message: %s", code, message);
						if (mSwitchUserCbV2 != null) {
							mSwitchUserCbV2.onFailure(code, message);
						}
					}
				});
	}
	/**
	 * 添加Activity
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// There is no duplicate check. An Activity added here is finished by the next pay result
		// unless setPayCB or setVersePayCB clears the list first.
		mActivityList.add(activity);
	}
	
	public void getShortCodeFail(final int errorCode, final String msg) {
		// The error code travels in the event as a string, so errorCode 7 becomes "7".
		ShortCodeEventBean scEventBean = new ShortCodeEventBean( String.valueOf(errorCode),msg,null);
		String paramStr = new Gson().toJson(scEventBean);
    	// The event upload runs before the Activity check and receives whatever getActivity
    	// returns, null included.
    	GameUtils.uploadSDKInnerEvent(PluginManager.getInstance().getActivity(), "get_short_code_fail", "500009","ShortCode", paramStr);
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("get short code fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				// The listener gets the cleaned, capped message, while the uploaded event carried
				// the raw msg.
				mGetShortCodeCb.onGetShortCodeFailed(errorCode, mMsg);
			}
		});
	}
	
	public void getShortCodeSucess(final String code,final String expire) {
		// Only the code goes into the event. expire is passed to the listener alone.
		ShortCodeEventBean scEventBean = new ShortCodeEventBean(code);
		String paramStr = new Gson().toJson(scEventBean);
    	GameUtils.uploadSDKInnerEvent(PluginManager.getInstance().getActivity(), "get_short_code_success", "500008","ShortCode", paramStr);
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("get short code success");
				// Called without a null check, so setmGetShortCodeCb must have run.
				mGetShortCodeCb.onGetShortCodeSuccess(code, expire);
			}
		});
	}
	
	public void verifyShortCodeFail(final int errorCode, final String code,final String msg) {
		// The event records both the code that was checked and the error code as a string.
		ShortCodeEventBean scEventBean = new ShortCodeEventBean(code,String.valueOf(errorCode),msg,null);
		String paramStr = new Gson().toJson(scEventBean);
    	GameUtils.uploadSDKInnerEvent(PluginManager.getInstance().getActivity(), "verify_short_code_fail", "500012","ShortCode", paramStr);
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.error("verify short code fail, code: %s, msg: %s", errorCode, msg);
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				// Only errorCode and the cleaned message reach the listener. The code itself is
				// not passed on.
				mVerifyShortCodeCb.onVerifyShortCodeFailed(errorCode, mMsg);
			}
		});
	}
	
	public void verifyShortCodeSucess(final String token,final String code,final String cpInfo) {
		// token and cpInfo are left out of the uploaded event and go only to the listener.
		ShortCodeEventBean scEventBean = new ShortCodeEventBean(code);
		String paramStr = new Gson().toJson(scEventBean);
    	GameUtils.uploadSDKInnerEvent(PluginManager.getInstance().getActivity(), "verify_short_code_success", "500011","ShortCode", paramStr);
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logger.debug("verify short code success");
				// The code argument goes only into the event, and the listener receives token and
				// cpInfo.
				mVerifyShortCodeCb.onVerifyShortCodeSuccess(token, cpInfo);
			}
		});
	}
	
	public void requestWebUrlFail(final int errorCode, final String msg) {
		
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No logging on this path. The message is cleaned and capped like the other
				// failures.
				String mMsg = JsonUtil.deleteJsonFuhao(msg);
				if(mMsg != null) {
					int len = mMsg.length();
					if(len > 500) {
						mMsg = mMsg.substring(0, 500) ;
					}
				} else {
					mMsg = "" ;
				}
				mRequestWebUrlCB.getRequestWebUrlFail(errorCode, mMsg);
			}
		});
	}
	
	public void requestWebUrlSucess(final String url) {
		if(PluginManager.getInstance().getActivity() == null){
			return ;
		}
		PluginManager.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The URL is forwarded unchanged. A null listener is not guarded against.
				mRequestWebUrlCB.getRequestWebUrlSucc(url);
			}
		});
	}
	/*****************************************************************
	 *                公共
	 ****************************************************************/
	public void handleCallback(String action, boolean success, Bundle result, int errorCode, String msg) {
		// Only failures act here, and the success flag, result Bundle and success data are
		// ignored. msg is cleaned before callbackFail, and the login relays clean it a second
		// time.
		if(!success) {
			callbackFail(action, errorCode, JsonUtil.deleteJsonFuhao(msg));
		}
	}
	/*****************************************************************
	 *                登录回调的处理
	 ****************************************************************/
	/** 登录/切换/绑定成功 */
	public void callbackSuccess(String action,String token,String userId,String thirdList,String sign,String timestamp,String ptUserId) {
		// Captured once and later passed to the friends refresh. The relays fetch the Activity
		// again on their own.
		Activity activity = PluginManager.getInstance().getActivity();
		if(activity == null) {
			return ;
		}
		String channelId = GameHelp.getChannelId(PluginManager.getInstance().getActivity());
		/** 登录成功 */
		LoginResult lr = new LoginResult();
		// The channel id is prefixed to the server user id, so channel "12" and user "345" give
		// "12345". A null channelId becomes the text "null".
		lr.setUserId(new StringBuilder(String.valueOf(channelId)).append(userId).toString());
        // 原始的Token
		lr.setToken(token);
		// 渠道
		lr.setChannelId(channelId);
		// 特殊标识
		lr.setChannelAction(GameHelp.getSpecialName());
		// ext, 当前设备的AndroidID
        lr.setExtInfo(GameHelp.getAndroidID(PluginManager.getInstance().getActivity()));
        // ptUserId is stored as the pt user id unchanged. It does not change curThirdFacebookId,
        // which comes only from thirdList.
        lr.setPtUserId(ptUserId);
    	// 签名所需的时间戳
    	lr.setTimestamp(timestamp);
    	// 登录返回的SIGN
    	lr.setSign(sign);
    	//解析已绑定第三方
    	JsonParser parser = new JsonParser();
    	// thirdList must be a JSON array. Gson throws on any other shape, and then no callback
    	// fires. An empty array skips the loop, so both third-party ids are cleared below.
    	JsonArray array = parser.parse(thirdList).getAsJsonArray();
    	if(array == null){
    		logger.warn("未绑定第三方");
    	}else if(array.size() != 0){
    		logger.debug("已绑定第三方 " + array.size());
    		for(int i=0;i<array.size();i++){
    			JsonObject obj = array.get(i).getAsJsonObject();
    			if(obj == null) continue;
    			JsonElement typeEle = obj.get(Params.CONSTVALUE[56]);
    			// Entries without the type key are skipped, and an unrecognised type value leaves
    			// the flags unchanged.
    			if(typeEle == null) continue; 
    			String typeStr = typeEle.getAsString();
    			if(typeStr.equals(Params.CONSTVALUE[73])) {
					// The flag is set even when the id key is missing. In that case the clearing
					// step below does not run and curThirdGoogleId keeps its earlier value.
					lr.setHasBindGoogle(true);
					// 已绑定google
					JsonElement gnEle = obj.get(Params.CONSTVALUE[61]);
					if (gnEle != null) {
						String gnStr = gnEle.getAsString();
						lr.setGoogleNickName(gnStr);
					}
					JsonElement guidEle = obj.get(Params.CONSTVALUE[60]);
					if (guidEle != null) {
						String guidStr = guidEle.getAsString();
						// The shared field is written directly during parsing. With two Google
						// entries, the later one wins.
						curThirdGoogleId = guidStr;
						logger.debug("已绑定google: " + curThirdGoogleId);
					}
				}else if(typeStr.equals(Params.CONSTVALUE[131])){
					// Mirrors the Google branch. The flag is set first, and the nickname and id
					// are read with the same keys.
					lr.setHasBindFacebook(true);
					// 已绑定facebook
					JsonElement fnEle = obj.get(Params.CONSTVALUE[61]);
					if (fnEle != null) {
						String fnStr = fnEle.getAsString();
						lr.setFacebookNickName(fnStr);
					}
					JsonElement fuidEle = obj.get(Params.CONSTVALUE[60]);
					if (fuidEle != null) {
						String fuidStr = fuidEle.getAsString();
						// Updated before any listener runs, so the friends refresh below sees this
						// id.
						curThirdFacebookId = fuidStr;
						logger.debug("已绑定fb: " + curThirdFacebookId);
					}
				}
    		}
    	}
    	// This reset keeps an id from a previous account from outliving a login that returns no
    	// Facebook binding.
    	if (!lr.isHasBindFacebook()) {
			// 登录成功后，如果未绑定fb，要清空fb用户id
    		curThirdFacebookId = ""; 
		}
		if (!lr.isHasBindGoogle()) {
			// 登录成功后，如果未绑定google，要清空google用户id
			curThirdGoogleId = ""; 
		}

		// Runs for every action, including unrecognised ones, before any dispatch.
		KarmaUtils.initGooglePriceList();
		// An action outside the three handled names still updates the shared ids but notifies no
		// listener.
		if("login".equals(action)){						
			loginSucess(lr);
		}else if("switchLogin".equals(action)){
			// Posts to mSwitchUserCb whatever isSwitchV2() says. If called off the UI thread, the
			// post may run after the friends refresh below.
			switchSuccess(lr);
			if(curSwitchType == 1){
				logger.debug("当前切换的是fb，即将处理好友列表");
				// Uses curUserId exactly as a caller last set it, together with the Facebook id
				// parsed just above.
				FacebookFriendsUtils.initFriendsRefreshState(
						activity,
						curUserId,
						curThirdFacebookId
					);
			}else{
				logger.debug("当前切换的不是fb，不用处理好友列表");
			}	
		}else if("bind".equals(action)){
			// A bind reports only the fixed text. The built LoginResult is dropped, and only its
			// side effects on the shared ids remain.
			bindSuccess("bind success");
		}
		
	}
	
	/** 登录/切换/绑定失败 */
	public void callbackFail(String action, int errorCode, String msg) {
		// Uses the same action names as callbackSuccess. Any other action is ignored without a
		// log.
		if("login".equals(action)) {
			loginFail(errorCode, msg);
		}else if("switchLogin".equals(action)){
			switchFail(errorCode, msg);
		}else if("bind".equals(action)){
			bindFail(errorCode, msg);
		}
		
	}
	
	
}
