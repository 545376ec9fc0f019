// Stand-in for the SDK's MAX rewarded-video plugin, whose ad network is an outside ad service.
// It keeps the plugin's shape (a BaseClass singleton with a static initMax) and does the plugin's
// work without a network: a load makes the placement ready, a show plays it at once, and every
// step is reported through the ADCB of the load.
package com.jaltevia.ad.imply;

import android.app.Activity;

import com.jaltevia.ad.core.BaseClass;
import com.jaltevia.callback.ADCB;

import java.util.HashMap;
import java.util.Map;

public class Maxmob extends BaseClass {

    private static final Maxmob mInstance = new Maxmob();

    private boolean initialised = false;
    /** Placements loaded and not yet shown, with the callback of their load. */
    private final Map<String, ADCB> readyAds = new HashMap<>();

    public static Maxmob getInstance() {
        return mInstance;
    }

    public static void initMax(Activity activity) {
        mInstance.initAdSDK(activity);
    }

    @Override
    public void initAdSDK(Activity activity) {
        initialised = true;
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void loadAd(Activity activity, ADCB callback, String placement, int loadTpe) {
        if (!initialised) {
            callback.onError(-1, "ad sdk not initialised", placement);
            return;
        }
        readyAds.put(placement, callback);
        callback.onAdLoaded(placement);
    }

    @Override
    public boolean isAdValid(String placement) {
        return readyAds.containsKey(placement);
    }

    /**
     * Plays a loaded placement: impression, completion and close, in that order. A placement that
     * was not loaded reports nothing, as there is no callback to report to.
     */
    @Override
    public void showAd(String placement, String orientation) {
        ADCB callback = readyAds.remove(placement);
        if (callback == null) {
            return;
        }
        callback.onLoggingImpression(placement);
        callback.onRewardedVideoCompleted(placement);
        callback.onRewardedVideoClosed(placement);
    }
}
