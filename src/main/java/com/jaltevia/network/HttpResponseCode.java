/*
 * Declares three negative package-visible int codes naming request failure kinds.
 */
package com.jaltevia.network;

/**
 * 请求遇到问题的错误码
 * <p>
 */

public final class HttpResponseCode {
    static int INTERNAL_EXCEPTION = -1;
    static int RETRY_LIMIT_REACHED = -2;
    static int INVALID_JSON = -3;
}
