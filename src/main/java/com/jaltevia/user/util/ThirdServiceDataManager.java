/*
 * Stores a list of ThirdAccount entries as one JSON array string under a single fixed key, using
 * GameUtils and the activity held by PluginManager, and reads it back as a new list. save and
 * query share only that key, so whatever save last wrote is what query returns.
 */
package com.jaltevia.user.util;

import com.google.gson.Gson;
import com.jaltevia.core.GameUtils;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.core.PluginManager;

import java.util.ArrayList;
import java.util.Collections;

class ThirdServiceDataManager {

    private static final String Key = "karma_sdk_third_service_bind_list";

    /**
     * A null or empty list is never written, so the previously stored value stays as it is. Any
     * exception is logged and swallowed, so callers get no sign that the write failed.
     */
    static void save(ArrayList<ThirdAccount> list) {
        try {
            if (list != null && !list.isEmpty()) {
                String json = new Gson().toJson(list);
                GameUtils.setValueForSP(PluginManager.getInstance().getActivity(), Key, json);
                LogFactory.getLogger().debug("save data to sp: " + json);
                return;
            }
            LogFactory.getLogger().debug("list is null or empty.");
        } catch (Exception e) {
            e.printStackTrace();
            LogFactory.getLogger().error("occur exception: " + e);
        }
    }

    /**
     * The result is never null: when nothing is stored, or the stored string is empty, it returns
     * an empty list.
     */
    static ArrayList<ThirdAccount> query() {
        ArrayList<ThirdAccount> list = new ArrayList<>();
        String json = GameUtils.getValuefromSP(PluginManager.getInstance().getActivity(), Key);
        LogFactory.getLogger().debug("query data from sp: " + json);
        if (json != null && !json.isEmpty()) {
            ThirdAccount[] array = new Gson().fromJson(json, ThirdAccount[].class);
            Collections.addAll(list, array);
        }
        return list;
    }

}
