/*
 * Lets a request plug in extra headers, merged by HttpRequest.getHeaders.
 */
package com.jaltevia.network;

import java.util.Map;

/**
 * 插口：提供自定义header
 * <p>
 */

public interface IHeaderProvider {

    Map<String, String> headers();
}
