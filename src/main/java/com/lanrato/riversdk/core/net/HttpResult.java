/*
 * Holds one blocking post's outcome, built by HttpClient.post. The status code is kept but only
 * toString shows it, and content is "" when the reply had no body.
 */
package com.lanrato.riversdk.core.net;

/**
 * A server reply: its HTTP status and body text.
 */
public class HttpResult {
    private final int code;
    private final String content;

    public HttpResult(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + ", content=" + content + "}";
    }
}
