/*
 * Reads a JSON host list from Firebase Remote Config and turns it into HostInfo entries through
 * the parsing helpers inherited from BaseUpgradeService. A key tied to the current app version is
 * tried before the generic reserveDomain key. Inner-domain entries are placed ahead of domain
 * entries in the returned list.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRCUpgradeService extends BaseUpgradeService {

    private static final String serviceName = "FirebaseRCUpgradeServic";

    private static final String reserveDomainKey = "reserveDomain";

    @Override
    public List upgrade(Object source, String secretKey) {
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + source);
        // The source must be a FirebaseRemoteConfig; any other type makes the cast throw
        // ClassCastException.
        return upgradeFromRemoteConfig((FirebaseRemoteConfig) source, secretKey);
    }

    public List<HostInfo> upgradeFromRemoteConfig(FirebaseRemoteConfig config, String secretKey){
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + config);

        // 从Remote Config中获取配置
        String fastRemoteConfigDic = config == null ? "" : config.getString(buildReserveDomainKey());
        String remoteConfigDic = config == null ? "" : config.getString(reserveDomainKey);
        // The version-specific value wins whenever it is non-empty; a null config leaves both
        // values empty and so yields an empty list.
        remoteConfigDic = StringUtils.isNotEmpty(fastRemoteConfigDic) ? fastRemoteConfigDic : remoteConfigDic;
        if (StringUtils.isEmpty(remoteConfigDic)) {
            return new ArrayList<HostInfo>();
        }

        // 解析json生成List
        List<HostInfo> resultList = new ArrayList<HostInfo>();
        try {
            // If the string is not a JSON object, this throws before anything is added, so the
            // caught case returns an empty list.
            JSONObject rootJson = new JSONObject(remoteConfigDic);
            JSONArray innerDomainArray = rootJson.optJSONArray("innerDomain");
            JSONArray domainArray = rootJson.optJSONArray("domain");

            resultList.addAll(parseInnerDomain(innerDomainArray, secretKey));
            resultList.addAll(parseDomain(domainArray, secretKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }


    private String buildReserveDomainKey() {
        // Dots are removed from the version name, so version 1.2.3 reads the key
        // reserveDomain_123.
        return reserveDomainKey + "_" + CoreSdk.getInstance().getVersionName().replace(".", "");
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public String getName() {
        return serviceName;
    }
}
