/*
 * Counts successful and failed connects to one IP of one host under one connect type
 * (RiverDns.CONNECT_TYPE_SYSTEM or CONNECT_TYPE_PROVIDER). RiverDns keys these records by host, ip
 * and type, ranks a host's addresses by successes minus failures, and saves each updated record
 * through QueryManager.
 */
package com.lanrato.riversdk.core.net.dns.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * The connect record of one IP of a host for one connect type: how often connecting to it
 * succeeded and failed.
 */
public class IpConnectInfo {
    private String host;
    private String ip;
    private int connectType;
    /**
     * Both counts start at zero. RiverDns replaces a record with a new one carrying the old counts
     * plus one, rather than changing a stored instance.
     */
    private int successTimes;
    private int failTimes;

    public IpConnectInfo(String host, String ip, int connectType) {
        this.host = host;
        this.ip = ip;
        this.connectType = connectType;
    }

    /**
     * A record needs both host and ip.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(ip);
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public int getConnectType() {
        return connectType;
    }

    public int getSuccessTimes() {
        return successTimes;
    }

    public void setSuccessTimes(int successTimes) {
        this.successTimes = successTimes;
    }

    public int getFailTimes() {
        return failTimes;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }

    @Override
    public String toString() {
        return "IpConnectInfo{host=" + host + ", ip=" + ip + ", connectType=" + connectType
                + ", successTimes=" + successTimes + ", failTimes=" + failTimes + "}";
    }
}
