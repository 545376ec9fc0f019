/*
 * Singleton front for share implementations held in a static map keyed by an integer slot.
 * initApplication must run first: it rebuilds the map, loading the Facebook implementation by
 * reflection when GameUtils.getClazz finds it, and forwards initApplication to each entry.
 * initShareSDK and the lifecycle methods then forward to every entry, and only log an error if the
 * map was never built. shareUrl routes share types 0 and 1 to slot 0 and reports a 400 failure
 * through the callback when nothing is there.
 */
package com.jaltevia.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: ShareSDK.java 
 * @Description: share content utils
 */
public class ShareSDK {

    private final static ILogger logger = LogFactory.getLogger();
    private final static ShareSDK mInstance = new ShareSDK();

    public static ShareSDK getInstance() {
        return mInstance;
    }

    /**
     * Static and null until initApplication runs; shared by every method of the singleton.
     */
    private static Map<Integer, BaseShareClass> implMap = null;
    private ShareSDK() {
    }

    /**
     * Needs initApplication to have built the map; an empty map forwards to no one.
     */
    public void initShareSDK(Activity activity) {
        logger.debug("start init");
        if (implMap != null) {
            for (Map.Entry<Integer, BaseShareClass> entry : implMap.entrySet()) {
                entry.getValue().initShareSDK(activity);
            }
        } else {
            logger.error("implementation map is null");
        }
    }

    public void initApplication(Context context, Application application) {
        initImplementations();
        if (implMap != null) {
            for (Map.Entry<Integer, BaseShareClass> entry : implMap.entrySet()) {
                entry.getValue().initApplication(context, application);
            }
        } else {
            logger.error("implementation map is null");
        }
    }

    private void initImplementations() {
        if (implMap == null) {
            implMap = new HashMap<Integer, BaseShareClass>();
        }
        // Cleared on every call so a repeated initApplication does not keep the previous instance.
        implMap.clear();
        try {
        	String className = "com.jaltevia.share.facebook.FaceBookShare";
        	logger.debug("plugin name: %s", className);
            // Instantiated only when GameUtils.getClazz returns non-null for the name; newInstance
            // needs a public no-argument constructor, and any exception is logged and leaves the
            // map empty.
            if (GameUtils.getClazz(className) != null) {
                BaseShareClass bsc = (BaseShareClass) Class.forName(className).newInstance();
                implMap.put(0, bsc);
            }
        } catch (Exception e) {
        	logger.error(new StringBuilder("occur exception: ").append(e).toString());
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (implMap != null) {
            for (Map.Entry<Integer, BaseShareClass> entry : implMap.entrySet()) {
                entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
            }
        } else {
            logger.error("implementation map is null");
        }
    }

    public void onPause(Activity activity) {
        if (implMap != null) {
            for (Map.Entry<Integer, BaseShareClass> entry : implMap.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } else {
            logger.error("implementation map is null");
        }
    }

    public void onResume(Activity activity) {
        if (implMap != null) {
            for (Map.Entry<Integer, BaseShareClass> entry : implMap.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } else {
            logger.error("implementation map is null");
        }
    }

    public void shareUrl(Activity activity, int shareType, String strUrl,
                                          ShareCB shareCB) {
        // A null map and a map without slot 0 both end in the same 400 failure.
        if(implMap == null) {
            shareCB.onFail(400, "not found share class");
            return;
        }
        // Any other share type returns without calling shareCB at all.
        if (shareType == 0 || shareType == 1) {
            BaseShareClass bsc = implMap.get(0);
            if (bsc != null) {
                bsc.shareURL(activity, shareType, strUrl, shareCB);
            } else {
                shareCB.onFail(400, "not found share class");
            }
        }
    }

}
