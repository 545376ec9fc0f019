/*
 * Holds the router log tag and the pieces from which routing class names are composed.
 */
package com.lanrato.riversdk.router;

public class RouterConstants {
    /**
     * Log标签
     */
    public static final String ROUTER_TAG = "RiverRouter";
    /**
     * Evaluates to RiverRouter::.
     */
    public static final String ROUTER_TAG_PREFIX = ROUTER_TAG + "::";
    /**
     * 具体进行路由操作的类后缀命名分隔符
     */
    public static final String SUFFIX_SEPARATOR = "$$";
    /**
     * 路由表根目录项名称
     */
    public static final String ROOT_NAME = "Root";
    public static final String SERVICES_NAME = "Serivces";
    public static final String DOT = ".";
    public static final String ROUTES_PACKAGE = "com.lanrato.riversdk.router.routes";
    /**
     * Concatenates to RiverRouter$$Serivces.
     */
    public static final String SERVICES_CLASS_NAME = ROUTER_TAG + SUFFIX_SEPARATOR + SERVICES_NAME;
}
