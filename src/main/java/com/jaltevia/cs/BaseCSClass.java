package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;

/**
 * Base class for customer-service plugins that CSSDK creates by class name. The screens must be
 * implemented; the set-up, login and unread-count calls default to doing nothing.
 */
public abstract class BaseCSClass {

    // 资源初始化
    public void initApplication(Context context, String str, Application application) {
    }

    // 初始化 SDK
    public void initCSSDK(Activity activity, String appId) {
    }

    // 用户登录
    public void login(Activity activity) {
    }

    // 显示会话
    public abstract void showConversation(Activity activity, DataBean dataBean);

    // 显示全部 FAQ
    public abstract void showAllFaqs(Activity activity, DataBean dataBean);

    // 显示 FAQ 分类
    public abstract void showFaqSection(Activity activity, int sectionId, DataBean dataBean);

    // 显示单个 FAQ
    public abstract void showSingleFaq(Activity activity, String faqId, DataBean dataBean);

    // 未读消息数
    public void getUnReadMsgCount(Activity activity, CSUnReadCountCB callback) {
    }
}
