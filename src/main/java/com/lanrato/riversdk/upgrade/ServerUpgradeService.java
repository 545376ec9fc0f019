/*
 * Converts a JSON object, passed in as the upgrade source, into HostInfo entries through the
 * inherited parsing helpers, with inner-domain entries first and domain entries after.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerUpgradeService extends BaseUpgradeService{

    private static final String serviceName = "ServerUpgradeService";

    @Override
    public List upgrade(Object source, String secretKey) {
        LogHelper.d(serviceName, "upgrade obj=" + source);
        // A source that is not a JSONObject makes the cast throw ClassCastException.
        return upgradeFromJson((JSONObject) source, secretKey);
    }

    public List<HostInfo> upgradeFromJson(JSONObject json, String secretKey){
        LogHelper.d(serviceName, "upgrade obj=" + json);
        // A null object yields an empty list instead of failing.
        if (null == json) {
            return new ArrayList<HostInfo>();
        }

        List<HostInfo> drResult = new ArrayList<HostInfo>();

        // optJSONArray gives null for a missing or non-array field, and that null is passed
        // straight to the parsing helpers.
        JSONArray innerDomainArray = json.optJSONArray("innerDomain");
        JSONArray domainArray = json.optJSONArray("domain");

        drResult.addAll(parseInnerDomain(innerDomainArray, secretKey));
        drResult.addAll(parseDomain(domainArray, secretKey));

        return drResult;
    }

    @Override
    public String getName() {
        return serviceName;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
