/*
 * Activity that takes a UserOrder from its launching intent and forwards it to the single payment
 * activity configured for the app. The configuration is a JSON array from GameHelp.getPayImply
 * whose entries each hold a class name. getAdapaterList turns it into a list of one-entry maps,
 * and onCreate calls pay only when exactly one entry exists. Each failure path first asks
 * submitPayPunnel to upload a pay funnel event with a failure code, then calls
 * CallbackHisoka.payFail.
 */
package com.jaltevia.user.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.util.KarmaUtils;
import com.jaltevia.user.widget.KarmaProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends Activity {
    private static final ILogger logger = LogFactory.getLogger();

    private KarmaProgressDialog progDlg;
    private KarmaProgressDialog karmaDialog;

    private List<HashMap<String, Object>> lstMap;
    private UserOrder order;

    /**
     * A parse error is logged, and the entries read before it are still returned. A malformed
     * config therefore yields a shorter or empty list rather than an exception.
     */
    public List<HashMap<String, Object>> getAdapaterList(Context ctx) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            String jsonString = GameHelp.getPayImply();
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(Params.CONSTVALUE[169], objJson.getString(Params.CONSTVALUE[169]));
                list.add(map);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return list;
    }

    /**
     * Time of the last click that isFastClick accepted.
     */
    private long lastClickTime;

    /**
     * Returns true when a click comes within 1000 ms of the last accepted one. Only accepted
     * clicks update lastClickTime. For example, after a click accepted at 5000, a click at 5600 is
     * fast, and a click at 6100 is accepted because 6100 - 5000 >= 1000.
     */
    public synchronized boolean isFastClick() {
        long curClickTime = GameHelp.getThirteenTimeLong();
        if ((curClickTime - lastClickTime) < 1000) {
            return true;
        } else {
            lastClickTime = curClickTime;
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            order = (UserOrder) getIntent().getSerializableExtra(Params.CONSTVALUE[70]);
            CallbackHisoka.getInstance().addActivity(this);
            lstMap = getAdapaterList(this.getApplicationContext());
            // One entry launches that payment activity directly. Zero or several entries are
            // treated as having no usable pay setting and report code "33".
            if (lstMap.size() == 1) {
                pay(0);
                return;
            } else{
                submitPayPunnel("33", "Not Found A Pay Set");
                CallbackHisoka.getInstance().payFail();
            }
        } catch (Exception e) {
            // Any exception, including a failed cast of the intent extra, reports code "32" with
            // the exception text passed through JsonUtil.deleteJsonFuhao.
            submitPayPunnel("32", JsonUtil.deleteJsonFuhao(e.toString()));
            CallbackHisoka.getInstance().payFail();
        }
    }

    /**
     * The empty body means the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing, so none stays attached to the destroyed activity.
        super.onDestroy();
        if (progDlg != null && progDlg.isShowing()) {
            progDlg.dismiss();
        }
        if (karmaDialog != null && karmaDialog.isShowing()) {
            karmaDialog.dismiss();
        }
    }

    /**
     * Nothing is uploaded when the order or its payId is null. A missing transaction id is
     * replaced by a fixed constant before the event is sent.
     */
    private void submitPayPunnel(String failCode, String failReason) {
        if (order != null) {
            String payId = order.getPayId();
            if (payId != null) {
                String platformTransid = order.getTransId();
                if (platformTransid == null)
                    platformTransid = Params.CONSTVALUE[101];
                PayEventBean bean = new PayEventBean(payId);
                bean.setPayStatus(Params.CONSTVALUE[17]);
                bean.setFailCode(failCode);
                bean.setFailReason(failReason);
                bean.setPlatformTransid(platformTransid);
                bean.setThirdTransid(Params.CONSTVALUE[101]);
                bean.setStep(Params.CONSTVALUE[320]);
                bean.setProductSn(KarmaUtils.getProductSnByMarkMsg(order));
                bean.setIap(order.getProductId());
                bean.setRetryTimes("0");
                GameUtils.uploadPayPunnel(KarmaSDK.getInstance().getContext(),
                        "sdk_pay_handleCallback",
                        "330004", "SdkPayFunnel",
                        new Gson().toJson(bean));

            }
        }
    }

    /**
     * position indexes lstMap, and the class named in that entry is loaded by reflection and
     * opened with the order. An unknown class name falls into the catch, which reports code "32"
     * and calls payFail.
     */
    public void pay(int position) {
        try {
            if (lstMap.size() > 0) {
                Class cls = Class.forName(String.valueOf(lstMap.get(position).get(
                        Params.CONSTVALUE[169])));
                KarmaUtils.openActivity(PayActivity.this, cls, null, null, order);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("occur exception: " + e);
            submitPayPunnel("32", JsonUtil.deleteJsonFuhao(e.toString()));
            CallbackHisoka.getInstance().payFail();
        }
    }
}
