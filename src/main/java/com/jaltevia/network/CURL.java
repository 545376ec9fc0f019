/*
 * Renders a configured HttpURLConnection and an optional body as one curl command string for debug
 * logging. HttpService calls it before connecting, while the request properties can still be read.
 */
package com.jaltevia.network;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 将 HttpURLConnection 转化为 Curl命令
 * <p>
 */

public class CURL {
    /**
     * Same as the two-argument form, but with no --data part.
     */
    public static String toCURLCommand(HttpURLConnection conn) {
        return toCURLCommand(conn, null);
    }

    public static String toCURLCommand(HttpURLConnection conn, String body) {
        if (conn == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("curl ");
        builder.append("-v ");
        builder.append("-X ");
        builder.append(conn.getRequestMethod());
        builder.append(" ");

        // HttpURLConnection only exposes request properties before it connects, so this must run
        // before connect().
        Map<String, List<String>> headers = conn.getRequestProperties();

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {

            if (entry.getValue().isEmpty()) {
                break;
            }

            builder.append("-H ");
            builder.append("'");

            String key = entry.getKey();
            // Only the first value of each header is emitted.
            String value = entry.getValue().get(0);

            builder.append(key);
            builder.append(": ");
            builder.append(value);

            builder.append("' ");
        }

        // A null body leaves out --data entirely; an empty string still emits --data ''.
        if (body != null) {
            builder.append("--data '");
            builder.append(body);
            builder.append("' ");
        }

        builder.append("--compressed ");
        builder.append("'");
        builder.append(conn.getURL());
        builder.append("'");

        return builder.toString();
    }
}
