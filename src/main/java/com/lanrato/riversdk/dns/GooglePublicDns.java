/*
 * Resolves a host name through a DNS-over-HTTPS query with a JSON answer and turns the answer
 * records into InetAddress values. lookup calls queryGoogle, which runs fetch on the TaskExecutor
 * and waits at most three seconds, then passes the body to parseResult. Any failure along the way,
 * whether a timeout, an HTTP error, bad JSON or a non-zero status, ends as an empty list rather
 * than an exception. One OkHttpWrapper client is built on the first fetch and reused after that. A
 * non-empty result is reported through onResolved under this provider's name.
 */
package com.lanrato.riversdk.dns;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.IpAddressUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.http.OkHttpWrapper;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Public DNS
 */
public class GooglePublicDns extends DnsProvider {
    private final static String TAG = "GooglePublicDNS";
    /**
     * Created by fetch on first use and kept for later queries.
     */
    private OkHttpWrapper httpClient;

    private String queryGoogle(final String hostname) {
        // DNS-over-HTTPS 地址（设置 RiverSDK.DnsOverHttpsUrl）
        final String path = RiverDns.dohUrl() + "?name=" + hostname;
        String httpResponse = "";

        Future <String> future = TaskExecutor.getInstance().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetch(path);
            }
        }, null);
        try {
            // Blocks the calling thread for up to 3000 ms. A timeout, an interruption or a failure
            // inside fetch goes to the catch and leaves the empty string.
            httpResponse = future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.w(TAG, "Google public dns lookup of '" + hostname + "' timeout!!!");
            LogHelper.w(TAG, e);
        }

        return httpResponse;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        long startTime = System.currentTimeMillis();

        // The time logged below covers the whole network wait, including any timeout.
        String response = queryGoogle(hostname);
        LogHelper.d(TAG, "lookup("+hostname+") cost:" + (System.currentTimeMillis() - startTime));
        // parseResult never returns null, so a failed lookup gives an empty list instead of
        // throwing UnknownHostException.
        List<InetAddress> addresses = parseResult(hostname, response);
        LogHelper.d(TAG, "lookup(" + hostname + ") res:" + StringUtils.stringify(addresses));

        // Only a non-empty answer counts as resolved.
        if (addresses != null && addresses.size() > 0) {
            onResolved(getName(), hostname);
        }

        return addresses;
    }

    private String fetch(String url) {
        if (null == httpClient) {
            httpClient = new OkHttpWrapper.Builder().build();
        }

        String body = "";
        try {
            Response response = httpClient.newRequest().url(url).tag(url)
                    .header("Content-Type", "application/json")
                    .execute();
            // A response with a failed status is closed without reading its body, so the empty
            // string is returned. A request exception also returns the empty string.
            if (response != null && response.isSuccessful()) {
                body = response.body().string();
            } else if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    private List<InetAddress> parseResult(String hostname, String jsonResultStr) {
        LogHelper.d(TAG, "parseResult hostname=" + hostname + " jsonResultStr=" + jsonResultStr);
        List<InetAddress> list = new ArrayList<InetAddress>();
        if (StringUtils.isEmpty(jsonResultStr)) {
            return list;
        }
        try {
            JSONObject root = new JSONObject(jsonResultStr);
            // Status holds the DNS response code, and 0 means success. A missing field also reads
            // as 0 through optInt.
            int status = root.optInt("Status");
            if (status != 0) { // No errors
                return list;
            }
            // 校验是否存在Question
            JSONArray questions = root.optJSONArray("Question");
            if (questions == null || questions.length() == 0) {
                return list;
            }
            int queryCount = questions.length();
            JSONObject itemQuestion = null;

            // Keeps the first question whose name begins with the requested host. For example, a
            // returned name "example.com." with its trailing dot still matches "example.com". If
            // no question matches, itemQuestion ends as null.
            for(int i = 0; i < queryCount; i++){
                itemQuestion = questions.getJSONObject(i);
                String name = itemQuestion.getString("name");
                if (name.startsWith(hostname)) {
                    break;
                }

                itemQuestion = null;
            }
            if (itemQuestion == null) {
                return list;
            }

            JSONArray answers = root.optJSONArray("Answer");
            if (answers == null || answers.length() == 0) {
                return list;
            }

            InetAddress inetAddress = null;
            int answerCount = answers.length();
            JSONObject itemAnswer = null;
            for(int i = 0; i < answerCount; i++){
                itemAnswer = answers.getJSONObject(i);
                String ipAddress = itemAnswer.getString("data");
                // An alias (CNAME) answer carries a host name, not an address, and is skipped.
                if (!IpAddressUtils.isIPv4(ipAddress) && !IpAddressUtils.isIPv6(ipAddress)) {
                    continue;
                }
                // getByName on a literal address parses it without a network lookup and gives 4 or
                // 16 raw bytes.
                byte[] address = InetAddress.getByName(ipAddress).getAddress();
                if (IpAddressUtils.isIPv4(ipAddress)) {
                    // getByAddress attaches the requested host name to the address, so callers see
                    // the name they asked for.
                    inetAddress = Inet4Address.getByAddress(hostname, address);
                    list.add(inetAddress);
                } else if (IpAddressUtils.isIPv6(ipAddress)) {
                    inetAddress = Inet6Address.getByAddress(hostname, address);
                    list.add(inetAddress);
                }
            }

        } catch (JSONException | UnknownHostException e) {
            e.printStackTrace();
            list.clear();
        }

        return list;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }


    @Override
    public boolean isActivated() {
        return true;
    }
}
