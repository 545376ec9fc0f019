/*
 * Base for the reserve host sources. Subclasses implement upgrade to read their own source and run
 * the two parse helpers on its arrays. Each helper returns a new list, which is empty for a null
 * array. getName labels the log lines for dropped entries.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A source of reserve hosts. Both sources send two arrays: "innerDomain", whose entries are
 * objects {"host", "sign"} signed with the game's secret key (sign = EncryptUtils.encrypt(host +
 * secretKey)) and kept only when the sign matches, and "domain", plain host names. A host is
 * "name" or "name:port".
 */
public abstract class BaseUpgradeService {

    public abstract List upgrade(Object source, String secretKey);

    public abstract boolean isActivated();

    public abstract String getName();

    protected List<HostInfo> parseInnerDomain(JSONArray array, String secretKey) {
        List<HostInfo> hosts = new ArrayList<HostInfo>();
        if (array == null) {
            return hosts;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // An entry that is not an object, or has no host, is skipped without a log line.
            String host = item == null ? "" : item.optString("host");
            if (StringUtils.isEmpty(host)) {
                continue;
            }
            // The sign must equal EncryptUtils.encrypt's result exactly, computed over host
            // followed by secretKey; for host "h" and key "k" the input is "hk".
            if (EncryptUtils.encrypt(host + secretKey).equals(item.optString("sign"))) {
                hosts.add(new HostInfo(host));
            } else {
                LogHelper.w(getName(), "inner domain with a wrong sign dropped: " + host);
            }
        }
        return hosts;
    }

    protected List<HostInfo> parseDomain(JSONArray array, String secretKey) {
        List<HostInfo> hosts = new ArrayList<HostInfo>();
        if (array == null) {
            return hosts;
        }
        for (int i = 0; i < array.length(); i++) {
            // Entries are taken as text with no sign check; empty ones are skipped.
            String host = array.optString(i);
            if (StringUtils.isNotEmpty(host)) {
                hosts.add(new HostInfo(host));
            }
        }
        return hosts;
    }
}
