package com.jaltevia.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;

/**
 * Base class for share plugins that ShareSDK creates by class name. Only initShareSDK and shareURL
 * must be overridden; the other calls default to doing nothing.
 */
public abstract class BaseShareClass {

    // 资源初始化
    public void initApplication(Context context, Application application) {
    }

    // 初始化 SDK
    public abstract void initShareSDK(Activity activity);

    // 生命周期回调: onPause
    public void onPause(Activity activity) {
    }

    // 生命周期回调: onResume
    public void onResume(Activity activity) {
    }

    // 分享结果回调
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    // 分享链接
    public abstract void shareURL(Activity activity, int shareType, String strUrl, ShareCB shareCB);
}
