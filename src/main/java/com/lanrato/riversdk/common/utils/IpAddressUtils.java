/*
 * isIPv4 is one anchored regex match. isIPv6 first rejects misplaced colons, then splits on ':'
 * and counts groups, with a trailing IPv4 part counting as two.
 */
package com.lanrato.riversdk.common.utils;

import java.util.regex.Pattern;

/**
 * Tells IPv4 from IPv6 address text.
 */
public class IpAddressUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6_GROUP = Pattern.compile("^[0-9a-fA-F]{1,4}$");

    public static boolean isIPv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * Full or "::"-shortened IPv6 text, optionally ending in an IPv4 part.
     */
    public static boolean isIPv6(String ip) {
        if (ip == null || !ip.contains(":")) {
            return false;
        }
        int doubleColon = ip.indexOf("::");
        if (doubleColon != ip.lastIndexOf("::")
                || (ip.startsWith(":") && !ip.startsWith("::"))
                || (ip.endsWith(":") && !ip.endsWith("::"))) {
            return false;
        }
        // A limit of -1 keeps trailing empty strings, so a "::" at either end shows up as empty
        // groups.
        String[] groups = ip.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (group.isEmpty()) {
                if (doubleColon < 0) {
                    return false;
                }
                continue;
            }
            if (i == groups.length - 1 && isIPv4(group)) {
                count += 2;
            } else if (IPV6_GROUP.matcher(group).matches()) {
                count++;
            } else {
                return false;
            }
        }
        // With "::" the groups must total fewer than 8, since the gap stands for at least one;
        // without it exactly 8, e.g. "1:2:3:4:5:6:7:8".
        return doubleColon >= 0 ? count < 8 : count == 8;
    }
}
