/*
 * Subclasses get every game, account and activity-lifecycle call with a GSBean holding its data.
 * Calls for inner SDK events and game events carry an UploadDataBean instead.
 */
package com.jaltevia.gs;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.gs.bean.GSBean;

/**
 * Base of the GS reporting implementations that GSDistribute loads by class name. Every lifecycle
 * and game call must be implemented; sendGameEvent and sceneComplete do nothing unless overridden.
 */
public abstract class GSProxy {

	public abstract void initSDK(Context context, GSBean bean);

	public abstract void loginGame(Context context, GSBean bean);

	public abstract void logout(Context context, GSBean bean);

	public abstract void pay(Context context, GSBean bean);

	public abstract void registAccount(Context context, GSBean bean);

	public abstract void createRole(Context context, GSBean bean);

	public abstract void levelUp(Context context, GSBean bean);

	public abstract void moneyChange(Context context, GSBean bean);

	public abstract void userDefinedEvent(Context context, GSBean bean);

	/**
	 * The lifecycle methods receive the Context, not the Activity, so a subclass that needs the
	 * Activity must cast it.
	 */
	public abstract void onCreate(Context context, GSBean bean);

	public abstract void onStart(Context context, GSBean bean);

	public abstract void onResume(Context context, GSBean bean);

	public abstract void onPause(Context context, GSBean bean);

	public abstract void onStop(Context context, GSBean bean);

	public abstract void onDestroy(Context context, GSBean bean);

	public abstract void onRestart(Context context, GSBean bean);

	public abstract void onNewIntent(Context context, GSBean bean);

	/**
	 * Only the request code and the result Intent arrive; there is no result code.
	 */
	public abstract void onActivityResult(Context context, int requestCode, Intent data, GSBean bean);

	public abstract void exit(Context context, GSBean bean);

	/**
	 * Must be implemented, unlike sendGameEvent, so every subclass handles the SDK's own events.
	 */
	public abstract void sendSdkInnerEvent(Context context, UploadDataBean dataBean);

	// 游戏事件上报
	public void sendGameEvent(Context context, UploadDataBean dataBean) {
	}

	// 场景完成
	public void sceneComplete(Context context, GSBean bean) {
	}
}
