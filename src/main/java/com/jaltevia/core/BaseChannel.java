/*
 * Base for channel implementations of GameProxy. initActivity records the Activity in the static
 * mActivity, saves the requested screen orientation and hands the context to KarmaSDK, fetching
 * its database, which onDestroy closes. onResume, onPause and onDestroy measure play time in
 * static counters, in GameHelp.getTenTime() units. submitData stores the DataBean on KarmaSDK and
 * turns each known event into an ADSDK event and a GSSDK call. The login, bind, pay and
 * customer-service methods are empty here, so their callbacks are never invoked unless a subclass
 * overrides them.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.BindThirdCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.LoginCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.QueryBindListCB;
import com.jaltevia.callback.SwitchUserCB;
import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.gs.GSSDK;

/**
 * 渠道实现实现类的基类
 *
 */
public abstract class BaseChannel implements GameProxy {
	/**
	 * Static, so shared by every instance; set by initActivity and onCreate, and passed to GSSDK
	 * by submitData.
	 */
	public static Activity mActivity;
	
	protected  UploadUtil uploadUtils=null;
	private boolean isFirstUpload = true;
	
	/**
	 * Start of the interval being measured; set by onResume and moved forward by onPause and
	 * onDestroy.
	 */
	public static long countBeginTime = 0L;
	
	/**
	 * Length of the last interval closed by onPause; onDestroy does not update it.
	 */
	public static long gameCurrentTimeLength = 0L;

	/**
	 * Running sum of the closed intervals, added to by onPause and onDestroy.
	 */
	public static long gameTotalTimeLength = 0L;
	
	/**
	 * 初始数据库，了解横竖屏方向
	 */
	public void initActivity(Activity context, InitCB initCB) {
		mActivity=context;
		
		String isLandscapeType="";
		
		// Landscape variants map to CONSTVALUE[2] and portrait variants to CONSTVALUE[3]. The two
		// sets do not overlap, so at most one check matches. Any other orientation, such as
		// unspecified, leaves the string empty. The non-short-circuit | gives the same result as
		// || because each operand is a plain comparison.
		int orientation=context.getRequestedOrientation();
		boolean matched = (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) | (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) | (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		if (matched) {
			isLandscapeType = Params.CONSTVALUE[2];
		}
		matched = (orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) | (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				| (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) | (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		if (matched) {
			isLandscapeType = Params.CONSTVALUE[3];
		}
		
		// Nothing is saved when the orientation matched neither set. Otherwise one string,
		// CONSTVALUE[154] + CONSTVALUE[4] + the orientation value, is passed to
		// GameUtils.setValueforSP.
		if(!isLandscapeType.equals("")){
			GameUtils.setValueforSP(context, Params.CONSTVALUE[154]+Params.CONSTVALUE[4]+isLandscapeType);
		}
		
		//Record the context into the SDK
		KarmaSDK.getInstance().setContext(context);
		
		//Record the db
		KarmaSDK.getInstance().getDatabase(context);
	}

	public void initApplication(Context context) {
	}
	
	public void onStart(Activity context){

	}
	
	public void onCreate(Activity context){
		mActivity = context;
	}

	public void onRestart(Activity context){
	}
	
	/**
	 * On pause时，记录游戏时长
	 */
	public void onPause(Activity context){
		// Example: with countBeginTime 100 and time 160, gameCurrentTimeLength becomes 60 and the
		// total grows by 60. onResume must have run first; with countBeginTime still 0, the whole
		// clock value counts as one interval.
		long time = GameHelp.getTenTime();

		gameCurrentTimeLength = (time - countBeginTime);

		gameTotalTimeLength += (time - countBeginTime);

		// Moving the start keeps a following onDestroy from adding the same interval again.
		countBeginTime = time;
	}

	@Override
	public void onResume(Activity context) {
		// Because the start is overwritten, the time between onPause and onResume is not counted.
		countBeginTime = GameHelp.getTenTime();
		
		if (isFirstUpload) {
			isFirstUpload =false;
		}
	
	}

	public void onStop(Activity context){
		
	}
	
	public void onDestroy(Activity context){
		// Closes the KarmaSDK database for this context before recording the final interval.
		KarmaSDK.getInstance().getDatabase(context).close();

		long time = GameHelp.getTenTime();

		// Adds the time since the last onResume or onPause to the total; unlike onPause, it leaves
		// gameCurrentTimeLength unchanged.
		gameTotalTimeLength += (time - countBeginTime);

		countBeginTime = time;
	}



	public void onNewIntent(Intent intent){
		
	}
	
public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data){
		
	}
	
	
	public void out(Object tag, Object out) {
		LogHelper.out(tag, out);
	}
	
	/**
	 * 上传信息 
	 * @param mDataBean
	 * @param event 事件编号
	 */
	public void submitData(DataBean mDataBean,int event) {
		// The bean is stored on KarmaSDK before the switch, so unknown event codes still store and
		// log it.
		KarmaSDK.mDataBean=mDataBean;
		//打印参数log
		mDataBean.out(event);
		
		String uid = mDataBean.getUserId();
		String game_user_name = mDataBean.getRoleName();
		String roleLevel = mDataBean.getRoleLevel();
		String server_id = mDataBean.getZoneId();
		String server_name = mDataBean.getZoneName();
		String accountBalance = mDataBean.getBalance();
		String vipLevel = mDataBean.getVip();
		String party_name = mDataBean.getPartyName();
		String create_role_time = mDataBean.getCreateTime();
		
		String orderID = mDataBean.getPayTransId();
		String money = mDataBean.getPayAmount();
		String productName = mDataBean.getPayGoodsName();
		String game_user_id = mDataBean.getRoleId();
		String game_version = mDataBean.getGameVersion();
		String castleLevel = mDataBean.getCastleLevel();
		String completeSeason = mDataBean.getCompleteSeason();
		String fivestarHero = mDataBean.getFivestarHero();

		// Each case sends an ADSDK EventBean (name, value) and then makes a GSSDK call.
		// EVENT_LOGIN_GAME makes only the GSSDK call, and the guide, season and hero cases pass
		// only castleLevel to GSSDK.setCastleLevel.
		switch (event) {
		case Params.EVENT_CREATE_ROLE:
			EventBean eventBean = new EventBean("AdjustCreateRole", "");
			ADSDK.getInstance().trackEvent(eventBean);
			GSSDK.createRole(game_user_id,  game_user_name, uid, server_id, mActivity);
		break;
		case Params.EVENT_LOGIN_GAME:
			// Argument order matters: vipLevel (VIP) comes before roleLevel.
			GSSDK.loginGame(uid, server_id, vipLevel, roleLevel, game_user_id, game_user_name, game_version, mActivity, castleLevel);
			break;
			
		case Params.EVENT_LEVEL_UP:
			EventBean eventUp = new EventBean("AdjustLevelList", roleLevel);
			ADSDK.getInstance().trackEvent(eventUp);
			// levelUp takes the context held by KarmaSDK rather than mActivity.
			GSSDK.levelUp(roleLevel, KarmaSDK.getInstance().getContext(), castleLevel);

		break;
		case Params.EVENT_PAY:
			EventBean purchaseEventBean = new EventBean("Karma_Pay_Success", "");
			// Revenue pairs the pay amount with the bean's pay currency.
			purchaseEventBean.setRevenue(money,mDataBean.getPayCurrency());
			ADSDK.getInstance().trackEvent(purchaseEventBean);
			GSSDK.pay(orderID, money, roleLevel, productName, mActivity, castleLevel);
		break;
		case Params.EVENT_USERGUIDE_START:
			EventBean eventStartNewUserGuide = new EventBean("AdjustStartNewUserGuide", "");
			ADSDK.getInstance().trackEvent(eventStartNewUserGuide);
			GSSDK.setCastleLevel(castleLevel);
			break;
		case Params.EVENT_USERGUIDE_COMPLETE:
			EventBean eventFinishNewUserGuide = new EventBean("AdjustFinishNewUserGuide", "");
			ADSDK.getInstance().trackEvent(eventFinishNewUserGuide);
			GSSDK.setCastleLevel(castleLevel);
			break;
		case Params.EVENT_CASTLE_LEVELUP:
			EventBean eventCastleLevel = new EventBean("AdjustCastleLevelList", castleLevel);
			ADSDK.getInstance().trackEvent(eventCastleLevel);
			GSSDK.setCastleLevel(castleLevel);
			break;
		case Params.EVENT_COMPLETE_SEASON:
			EventBean eventCompleteSeason = new EventBean("AdjustCompleteSeason", completeSeason);
			ADSDK.getInstance().trackEvent(eventCompleteSeason);
			GSSDK.setCastleLevel(castleLevel);
			break;
		case Params.EVENT_FIVESTAR_HERO:
			EventBean eventFivestarHero = new EventBean("AdjustFivestarHero", fivestarHero);
			ADSDK.getInstance().trackEvent(eventFivestarHero);
			GSSDK.setCastleLevel(castleLevel);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 初始化 HelpShift
	 * 用于客服功能命名函数
	 */
	@Override
	public void initHelpShiftPlugin(Activity context,String  helpshiftData)
	{
		//空实现
	}

	/**
	 * 展示客服问答列表
	 * 用于客服功能命名函数
	 */
	@Override
	public void showHelpShiftFAQs(Activity context)
	{
		//空实现
	}

	/**
	 * 根据FAQ Id，显示该FAQ的单Question详情
	 * 用于客服功能命名函数
	 */
	@Override
	public void showHelpShiftSingleFAQ(Activity context, String faqId)
	{
		//空实现
	}

	/**
	 * 根据Tag标签，显示该标签的FAQ Section问题列表
	 * 用于客服功能命名函数
	 */
	@Override
	public void showHelpShiftFAQSection(Activity context, String tag)
	{
		//空实现
	}

	/**
	 * 展示会话界面
	 * 用于客服功能命名函数
	 */
	@Override
	public void showHelpShiftConversation(Activity context)
	{
		//空实现
	}

	
	//================需要回调的渠道实现===============================================================================
	

	@Override
	public void deviceLogin(Activity context, LoginCB loginCB) {
		
	}

	/**
	 * Empty, like the other channel methods below: queryBindListCB receives neither onSuccess nor
	 * onFailure unless a subclass overrides this.
	 */
	@Override
	public void queryBindList(QueryBindListCB queryBindListCB) {
	}

	@Override
	public void bindThirdUser(Activity context, BindThirdCB bindThirdCB, int thirdPartyId) {
	}

	@Override
	public void switchThirdUser(Activity context, SwitchUserCB switchThirdUserCB, int oldUid) {
	}

	@Override
	public void unbindThirdUser(Activity context, UnbindThirdCB unbindThirdUserCB, int thirdUid) {
	}

	/**
	 * Empty here, so PaymentCB gets no result unless a subclass overrides pay.
	 */
	@Override
	public void pay(Activity context, UserOrder userOrder, PayCB PaymentCB) {
	}
	
	/**
	 * Empty here, so none of onPaySuccess, onPayFail or onPayCancel is called unless a subclass
	 * overrides it.
	 */
	@Override
	public void versePay(Activity activity, UserOrder userOrder,
			VersePayCB payCB) {
		
	}

	
}
