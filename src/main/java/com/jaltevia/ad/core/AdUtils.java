/*
 * Parses the ad plugin configuration string from GameHelp.getADImply, a JSON array of objects,
 * into InfoBean entries of short name and class name, keeping array order. The two field keys are
 * read from Params.CONSTVALUE at indexes 132 and 133.
 */
package com.jaltevia.ad.core;

import android.text.TextUtils;

import com.jaltevia.ad.core.bean.InfoBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.Params;
import com.jaltevia.log.LogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtils {

    public static ArrayList<InfoBean> getAdChannelChildren() {
        try {
            ArrayList<InfoBean> array = new ArrayList<>();

            String adList = GameHelp.getADImply();

            // A null or empty string gives null, not an empty list.
            if ((adList == null) || TextUtils.isEmpty(adList)) {
                return null;
            }

            JSONArray channelArray = new JSONArray(adList);

            int length = channelArray.length();
            for (int i = 0; i < length; i++) {
                InfoBean item = new InfoBean();
                JSONObject channel = channelArray.getJSONObject(i);
                // getString throws if the key is missing or null, so one bad entry makes the whole
                // method return null.
                String adSimpleName = channel.getString(Params.CONSTVALUE[132]);
                String adClassName = channel.getString(Params.CONSTVALUE[133]);

                item.setAdSimpleName(adSimpleName);
                item.setAdClassName(adClassName);
                array.add(item);
            }

            return array;
        } catch (Exception e) {
            LogFactory.getLogger().error("occur exception: %s", e);
            return null;
        }
    }
}
