/*
 * Builds the SDK's signed request headers. The constructor captures the device code, the stored
 * token, the compressed base info and a millisecond timestamp once, and headers() returns them
 * with an MD5 signature in a new map on each call. The values are fixed at construction, so a new
 * timestamp and signature need a new instance.
 */
package com.jaltevia.network;

import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.core.GameHelp;
import com.jaltevia.core.MD5Util;
import com.jaltevia.storage.TokenStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供默认请求头（设备、令牌、基础信息、时间戳、签名）
 * <p>
 */

public class DefaultHeaderProvider implements IHeaderProvider {


    private final String deviceId;
    private final String token;
    private final String sign;
    private final String timestamp;
    private String baseInfo;

    public DefaultHeaderProvider(Context context) {
        this.deviceId = GameHelp.getDeviceCode();
        this.token = TokenStorage.get(context);

        try {
            this.baseInfo = HttpRequestHeader.buildBaseInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
            this.baseInfo = "";
        }

        this.timestamp = System.currentTimeMillis() + "";

        // The signature is md5Hex of baseInfo, timestamp and user key joined by underscores, e.g.
        // "B_1000_K". If buildBaseInfo failed, baseInfo is "" and the hashed text starts with "_".
        this.sign = MD5Util.md5Hex(String.format("%s_%s_%s", this.baseInfo, this.timestamp, GameHelp.getUserKey()));
    }

    @Override
    public Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();

        headers.put("X-PT-DEVICE", deviceId);

        if (token != null && !TextUtils.isEmpty(token)) {
            headers.put("Authorization", this.token);
        }

        headers.put("X-PT-BASE", this.baseInfo);
        headers.put("X-PT-TS", this.timestamp);
        headers.put("X-PT-SIGN", this.sign);

        return headers;
    }
}
