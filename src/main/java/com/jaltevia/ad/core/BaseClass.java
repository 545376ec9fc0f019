/*
 * Base type for ad plugins, which ADSDK creates and forwards calls to. onCreate, onPause, onResume
 * and initAdSDK are abstract, so each plugin must implement them; every other hook has an empty
 * default, so a plugin needs to override only the calls it handles.
 */
package com.jaltevia.ad.core;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.ADCB;

public abstract class BaseClass {
    // 接口/SDK 类的必要接口

    // 广告 SDK 资源初始化
    public void initApplication(Context context) {
    }

    // 生命周期回调: onCreate
    public abstract void onCreate(Activity activity);

    // 生命周期回调: onDestroy
    public void onDestroy(Activity activity) {
    }

    // 生命周期回调: onPause
    public abstract void onPause(Activity activity);

    // 生命周期回调: onResume
    public abstract void onResume(Activity activity);

    // 生命周期回调: onStart
    public void onStart(Activity activity) {
    }

    // 生命周期回调: onStop
    public void onStop(Activity activity) {
    }

    // 初始化 SDK
    public abstract void initAdSDK(Activity activity);

    // 首次开物行为
    public void firstOpenApp() {
    }

    // 购买行为统计
    public void buy(String productId, double price, String currency) {
    }

    // 事件上报
    public void trackEvent(EventBean data) {
    }

    /**
     * The default does nothing and never calls the callback, so a plugin that doesn't override it
     * leaves a waiting caller without an answer.
     */
    public void loadAd(Activity activity, ADCB callback, String placement, int loadTpe) {
    }

    public void showAd(String placement, String orientation) {
    }

    /**
     * Defaults to false, so a plugin that doesn't override it is reported as having no ad ready.
     */
    public boolean isAdValid(String placement) {
        return false;
    }


    //token上报
    public void trackEventByToken(String eventName) {

    }
}
