/*
 * Forwards A/B test calls by reflection to static methods of a plugin class found by name,
 * invoking each with a null receiver. Every method looks the class up again through
 * GameUtils.getClazz, so nothing is cached and the plugin can be absent at any time. The getters
 * pass the key through and convert the returned object from its string form into the requested
 * type. setDefaultValues and init return nothing, so their failures show only in the log.
 */
package com.jaltevia.abtest;

import android.app.Activity;

import com.jaltevia.callback.InitCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.LogHelper;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Wrapper around an optional A/B test plugin loaded by class name. If GameUtils.getClazz returns
 * null, every method returns its default instead of failing; setConfig reports the failure to its
 * callback.
 */
public class ABTest {
    /**
     * The class every method resolves on each call; no other plugin name is tried.
     */
    private static final String pluginName = "com.jaltevia.abtest.FirebaseAbtest";

    /**
     * 初始化 ABTest
     */
    public static void init(Activity activity) {
        try {
            Class<?> clazz = GameUtils.getClazz(pluginName);
            if (clazz == null) {
                return;
            }
            // getMethod needs a public method with exactly one Activity parameter, and invoke with
            // a null receiver works only if that method is static; otherwise the resulting
            // exception is caught and logged.
            Method method = clazz.getMethod("initABTest", Activity.class);
            method.invoke(null, activity);
        } catch (Exception e) {
            LogHelper.exception(e);
        }
    }

    // 拉取远端config
    public static void setConfig(Activity activity, long time, InitCB callback) {
        try {
            Class<?> clazz = GameUtils.getClazz(pluginName);
            if (clazz == null) {
                callback.onInitFailed();
                return;
            }
            // The second parameter is looked up as the boxed Long, not primitive long, so the
            // plugin must declare Long; the primitive time is autoboxed when passed through
            // invoke.
            Method method = clazz.getMethod("fetchAndActivate", Activity.class, Long.class,
                    InitCB.class);
            method.invoke(null, activity, time, callback);
        } catch (Exception e) {
            // Lookup and invocation failures also reach the callback as onInitFailed, so the
            // caller is told on each failure path shown here.
            LogHelper.exception(e);
            callback.onInitFailed();
        }

    }

    // 设置本地config
    public static void setDefaultValues(HashMap<String, Object> defaultValues) {
        try {
            Class<?> clazz = GameUtils.getClazz(pluginName);
            if (clazz == null) {
                return;
            }
            // The parameter type comes from the runtime class of the map, so a HashMap subclass
            // would look for a different signature, and a null map throws here, which is caught
            // and logged.
            Method method = clazz.getMethod("setRemoteConfig", defaultValues.getClass());
            method.invoke(null, defaultValues);
        } catch (Exception e) {
            LogHelper.exception(e);
        }
    }


    // 获取 config 中的 字符值
    public static String getStringValue(String name) {

        try {
            Class<?> clazz = GameUtils.getClazz(pluginName);
            if (clazz == null) {
                return "";
            }
            Method method = clazz.getMethod("getRemoteConfigString", String.class);

            // Any non-null result is returned through toString; null falls through to the empty
            // string below.
            Object value = method.invoke(null, name);

            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            LogHelper.exception(e);
        }

        return "";
    }

    // 获取 config 中的 long值
    public static long getLongValue(String name) {
        try {
            Class<?> clazz = GameUtils.getClazz(pluginName);
            if (clazz == null) {
                return 0L;
            }
            Method method = clazz.getMethod("getRemoteConfigLong", String.class);
            Object value = method.invoke(null, name);
            if (value != null) {
                // Conversion goes through the string form: an Integer 5 gives "5" and then 5L,
                // while a Double 5.0 gives "5.0", parseLong throws, and 0 is returned after
                // logging.
                return Long.parseLong(String.valueOf(value));
            }
        } catch (Exception e) {
            LogHelper.exception(e);
        }

        return 0L;
    }

    // 获取 config 中的 double值
    public static double getDoubleValue(String name) {
        try {
            Class<?> clazz = GameUtils.getClazz(pluginName);
            if (clazz == null) {
                return 0.0D;
            }
            Method method = clazz.getMethod("getRemoteConfigDouble", String.class);
            Object value = method.invoke(null, name);

            if (value != null) {
                // An integral result such as 3 becomes "3" and parses to 3.0.
                return Double.parseDouble(String.valueOf(value));
            }
        } catch (Exception e) {
            LogHelper.exception(e);
        }

        return 0.0D;
    }

    // 获取 config 中的 boolean 值
    public static boolean getBooleanValue(String name) {
        try {
            Class<?> clazz = GameUtils.getClazz(pluginName);
            if (clazz == null) {
                return false;
            }
            Method method = clazz.getMethod("getRemoteConfigBoolean", String.class);
            Object value = method.invoke(null, name);

            if (value != null) {
                // parseBoolean gives true only for "true" in any letter case; a result such as "1"
                // or "yes" yields false.
                return Boolean.parseBoolean(String.valueOf(value));
            }
        } catch (Exception e) {
            LogHelper.exception(e);
        }

        return false;
    }
}
