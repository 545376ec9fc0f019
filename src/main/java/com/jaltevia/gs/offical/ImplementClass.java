/*
 * Reports SDK lifecycle and forwarded events for the GS layer by filling one shared
 * UploadDataBean, stamping its event time, storing it through the KarmaSDK database and handing it
 * to ReportData with a static Handler. initSDK creates the bean and sendGameEvent replaces it with
 * the caller's object; until one of them has run, the resume, pause, destroy and inner-event
 * handlers do nothing. Each report overwrites the event id and log type on the same instance, so
 * fields set by earlier events travel with later ones. Most other callbacks are empty.
 */
package com.jaltevia.gs.offical;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.gs.GSProxy;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.gs.ReportData;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.Map;
import java.util.Set;

public class ImplementClass extends GSProxy {
    private final static  ILogger logger = LogFactory.getLogger();
    /**
     * new Handler() binds to the Looper of the thread that first loads this class; that thread
     * must have a Looper for class initialization to succeed.
     */
    private final static  Handler handler = new Handler();
    /**
     * Mutated in place and re-sent by every report, so it also carries params and ids left by
     * earlier events.
     */
    private  UploadDataBean uploadDataBean = null;


    @Override
    public void initSDK(Context context, GSBean bean) {
        logger.debug("start init");
        // Created only once; a repeated initSDK keeps the existing bean and its game version.
        if (uploadDataBean == null) {
            uploadDataBean = new UploadDataBean(context);
            uploadDataBean.setGameVersion(GameHelp.getVersionName(context, false));
        }
        uploadDataBean.setEventId("KarmaSDKInit");
        uploadDataBean.setLogType("SDK内部");
        updateAdid(context);
        uploadData(context, uploadDataBean);
    }

    @Override
    public void loginGame(Context context, GSBean bean) {

    }

    @Override
    public void logout(Context context, GSBean bean) {

    }

    @Override
    public void pay(Context context, GSBean bean) {

    }

    @Override
    public void registAccount(Context context, GSBean bean) {

    }

    @Override
    public void createRole(Context context, GSBean bean) {

    }

    @Override
    public void levelUp(Context context, GSBean bean) {

    }

    @Override
    public void moneyChange(Context context, GSBean bean) {

    }

    @Override
    public void userDefinedEvent(Context context, GSBean bean) {

    }

    @Override
    public void onCreate(Context context, GSBean bean) {

    }

    @Override
    public void onStart(Context context, GSBean bean) {

    }

    @Override
    public void onResume(Context context, GSBean bean) {
        logger.debug("on resume");
        if (uploadDataBean != null) {
            uploadDataBean.setEventId("KarmaGoBackGame");
            uploadDataBean.setLogType("SDK内部");
            updateAdid(context);
            // Lifecycle reports refresh the device id from GSSDK.threeSevenGpid; initSDK does not.
            updateDeviceID();
            uploadData(context, uploadDataBean);
        }
    }

    @Override
    public void onPause(Context context, GSBean bean) {
        logger.debug("on pause");
        if (uploadDataBean != null) {
            uploadDataBean.setEventId("KarmaGoOutGame");
            uploadDataBean.setLogType("SDK内部");
            updateAdid(context);
            updateDeviceID();
            uploadData(context, uploadDataBean);
        }
    }

    @Override
    public void onStop(Context context, GSBean bean) {

    }

    @Override
    public void onDestroy(Context context, GSBean bean) {
        logger.debug("on destroy");
        if (uploadDataBean != null) {
            uploadDataBean.setEventId("KarmaQuitGame");
            uploadDataBean.setLogType("SDK内部");
            updateAdid(context);
            updateDeviceID();
            uploadData(context, uploadDataBean);
        }
    }

    @Override
    public void onRestart(Context context, GSBean bean) {

    }

    @Override
    public void onNewIntent(Context context, GSBean bean) {

    }

    @Override
    public void onActivityResult(Context context, int requestCode, Intent data, GSBean bean) {

    }

    @Override
    public void exit(Context context, GSBean bean) {

    }

    @Override
    public void sendGameEvent(Context context, UploadDataBean dataBean) {
        super.sendGameEvent(context, dataBean);
        // After this, later lifecycle and inner events mutate and re-send this same
        // caller-supplied instance.
        uploadDataBean = dataBean;
        updateAdid(context);
        uploadData(context, dataBean);
    }

    @Override
    public void sendSdkInnerEvent(Context context, UploadDataBean dataBean) {
        // Inner events are dropped until initSDK or sendGameEvent has set the shared bean.
        if (uploadDataBean != null) {
            uploadDataBean.setEventId(dataBean.getEventId());
            uploadDataBean.setLogType(dataBean.getLogType());
            uploadDataBean.setSdkParam(dataBean.getSdkParam());
            // Merges into the stored JsonObject in place; incoming keys overwrite equal keys, so
            // stored {a:1,b:2} plus incoming {b:3,c:4} gives {a:1,b:3,c:4}.
            JsonObject param = uploadDataBean.getParam();
            if (param != null) {
                JsonObject incomingParam = dataBean.getParam();
                if (incomingParam != null) {
                    Set<Map.Entry<String, JsonElement>> entries = incomingParam.entrySet();
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        param.add(entry.getKey(), entry.getValue());
                    }
                }
            } else {
                // With no stored param the incoming object is adopted as is, which may be null.
                param = dataBean.getParam();
            }
            logger.debug("param: %s", param);
            uploadDataBean.setParam(param);
            updateAdid(context);
            uploadData(context, uploadDataBean);
        }
    }

    private void  updateDeviceID() {
        if (GSSDK.threeSevenGpid != null) {
            if (uploadDataBean != null) {
                uploadDataBean.updateDeviceId(GSSDK.threeSevenGpid);
            }
        }
    }

    private void updateAdid(Context context) {
        if (uploadDataBean == null) {
            return;
        }
        // Looked up only while blank, so a found adid is kept and an empty result is retried on
        // the next event.
        if (TextUtils.isEmpty(uploadDataBean.getAdid())) {
            String adId = GameHelp.getAdjustAdid(context);
            uploadDataBean.setAdid(adId);
        }
    }

    /**
     * Synchronized per instance so one call's time stamp, insert and upload do not interleave with
     * another's; the time is set first so the stored and uploaded record carry the same value.
     */
    private synchronized void uploadData(Context context ,UploadDataBean dataBean) {
        //记录发送数据的时间
        dataBean.updateEventTime();
        KarmaSDK.getInstance().getDatabase(context).insertGSV2(dataBean);
        ReportData.uploadNewData(handler, context, dataBean);
    }

}
