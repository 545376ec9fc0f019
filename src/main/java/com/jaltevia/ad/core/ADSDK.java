/*
 * Singleton dispatcher that fans ad, tracking and lifecycle calls out to a list of ad plugins
 * built from configuration. initApplication must run before anything else: it builds channelList
 * from AdUtils entries and then calls initApplication on each plugin. Until then channelList is
 * null and each dispatch method only logs a warning. Broadcast methods call every plugin in list
 * order with a separate try per plugin, so one plugin throwing does not stop the rest; loadAd,
 * showAd and isAdValid reach only plugins whose class name matches the numeric ad type flag.
 */
package com.jaltevia.ad.core;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.ad.core.bean.InfoBean;
import com.jaltevia.callback.ADCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ADSDK {
    /**
     * Class names that are obtained through their static getInstance instead of a new instance;
     * matched by exact string equality with the configured class name.
     */
    private final List<String> specialClassList = Arrays.asList(
            "com.jaltevia.ad.imply.Mopub",
            "com.jaltevia.ad.imply.Maxmob",
            "com.jaltevia.ad.imply.Admob");
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Null until initApplication runs; then holds the plugins in configuration order. Each
     * initApplication call replaces it with a new list rather than adding to it.
     */
    private ArrayList<BaseClass> channelList;
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final ADSDK mInstance = new ADSDK();

    static public ADSDK getInstance() {
        return mInstance;
    }

    private ADSDK() {
    }

    // 购买行为统计
    public void buy(final String productId, final double price, final String currency) {
        // 接口统计
        if (channelList != null) {
            // Each plugin is called in list order; an exception from one is logged and the loop
            // goes on to the next.
            for (BaseClass node : channelList) {
                try {
                    node.buy(productId, price, currency);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 首次开物
    public void firstOpenApp() {

        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.firstOpenApp();
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 初始化 SDK
    public boolean initAdSDK(Activity activity) {
        logger.debug("start init");

        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.initAdSDK(activity);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
            // true whenever initApplication has run, even if the list is empty or every plugin
            // threw; false only while channelList is still null.
            return true;
        } else {
            logger.warnInProduction("channelList is null");
            return false;
        }
    }

    public void initApplication(Context application) {
        // 初始化 sdk 列表
        ArrayList<InfoBean> adChannelChildList = AdUtils.getAdChannelChildren();

        // Assigned before the configuration is checked, so after this call channelList is never
        // null; with no usable configuration it stays empty.
        channelList = new ArrayList<>();

        // 逐个加载插件，单个失败不影响其他
        if (adChannelChildList != null) {
            for (InfoBean child : adChannelChildList) {
                try {
                    String className = child.getAdClassName();
                    logger.debug("className = " + className);

                    BaseClass adPlugin;

                    // Exact match on the full class name; any other name takes the constructor
                    // path below.
                    if (specialClassList.contains(className)) {

                        // 单例插件通过反射获取实例
                        Class<?> aClass = GameUtils.getClazz(className);
                        // A singleton plugin whose class can't be found is skipped without logging
                        // an error.
                        if (aClass == null) {
                            continue;
                        }
                        Method getInstance = aClass.getMethod("getInstance");
                        // A returned object that is not a BaseClass throws ClassCastException,
                        // which is caught and logged, and the entry is skipped.
                        adPlugin = (BaseClass) getInstance.invoke(null);

                    } else {
                        // Requires the class to be present and to have an accessible no-argument
                        // constructor; otherwise the exception is logged and only this entry is
                        // dropped.
                        Class<?> aClass = Class.forName(className);
                        adPlugin = (BaseClass) aClass.newInstance();
                    }
                    // Only plugins that were created without an exception reach the list.
                    channelList.add(adPlugin);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }

            if (channelList != null) {
                // Plugin initApplication runs only after every entry has been created, in list
                // order.
                for (BaseClass node : channelList) {
                    try {
                        node.initApplication(application);
                    } catch (Exception e) {
                        logger.error("occur exception: %s", e);
                    }
                }
            }
        } else {
            // Reached when AdUtils returns null, that is, for an empty configuration or one that
            // failed to parse.
            logger.warnInProduction("channelList is null");
        }
    }

    // 生命周期回调: onCreate
    public void onCreate(Activity activity) {
        // Same per-plugin broadcast as buy; each lifecycle method below follows it.
        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.onCreate(activity);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 生命周期回调: onDestroy
    public void onDestroy(Activity activity) {
        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.onDestroy(activity);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 生命周期回调: onPause
    public void onPause(Activity activity) {
        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.onPause(activity);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 生命周期回调: onResume
    public void onResume(Activity activity) {
        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.onResume(activity);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 生命周期回调: onStart
    public void onStart(Activity activity) {
        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.onStart(activity);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 生命周期回调: onStop
    public void onStop(Activity activity) {
        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.onStop(activity);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    // 事件上报
    public void trackEvent(final EventBean data) {

        // Runs before the channelList check, so the event is logged even when no plugins are
        // loaded.
        logger.debug("track: " + data.getEventName());

        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.trackEvent(data);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }

    /**
     * loadTpe is handed to the plugin unchanged; the callback is passed on and is never called
     * here.
     */
    public void loadAd(Activity activity, final ADCB callback, String placement, int
            adTypeFlag, int loadTpe) {

        if (channelList == null) {
            logger.warnInProduction("channelList is null");
            return;
        }

        for (BaseClass node : channelList) {
            try {
                // More than one plugin can match a flag, and each match gets the load request.
                if (isRewardVideoPlugin(node, adTypeFlag)) {
                    node.loadAd(activity, callback, placement, loadTpe);
                }
            } catch (Exception e) {
                logger.error("occur exception: %s", e);
            }
        }

    }

    public void showAd(int adTypeFlag, String placement, String orientation) {
        if (channelList == null) {
            logger.warnInProduction("channelList is null");
            return;
        }

        for (BaseClass node : channelList) {
            try {
                if (isRewardVideoPlugin(node, adTypeFlag)) {
                    node.showAd(placement, orientation);
                }
            } catch (Exception e) {
                logger.error("occur exception: %s", e);
            }
        }

    }

    public boolean isAdValid(int adTypeFlag, String placement) {
        if (channelList == null) {
            logger.warnInProduction("channelList is null");
            return false;
        }

        for (BaseClass node : channelList) {
            try {
                if (isRewardVideoPlugin(node, adTypeFlag)) {
                    // Returns the answer of the first matching plugin only; if that plugin throws,
                    // the loop goes on to later matches.
                    return node.isAdValid(placement);
                }
            } catch (Exception e) {
                logger.error("occur exception: %s", e);
            }
        }

        return false;
    }

    /**
     * Maps flags to class-name substrings: 0 "Admob", 1 "FacebookAD", 3 "Mopub", 4 "Max"; any
     * other flag matches no plugin.
     */
    private boolean isRewardVideoPlugin(BaseClass channel, int adTypeFlag) {

        // Class.toString gives "class " plus the full name, so the substring test also looks at
        // the package path; for example "class com.jaltevia.ad.imply.Maxmob" contains "Max" and
        // matches flag 4 only.
        String channelName = channel.getClass().toString();

        if (channelName.contains("FacebookAD") && adTypeFlag == 1) {
            return true;
        } else if (channelName.contains("Admob") && adTypeFlag == 0) {
            return true;
        } else if (channelName.contains("Mopub") && adTypeFlag == 3) {
            return true;
        } else if (channelName.contains("Max") && adTypeFlag == 4) {
            return true;
        }

        return false;
    }


    //token上报
    public void trackEventByToken(String eventName) {
        // Broadcast like buy, passing only the event name to each plugin.
        if (channelList != null) {
            for (BaseClass node : channelList) {
                try {
                    node.trackEventByToken(eventName);
                } catch (Exception e) {
                    logger.error("occur exception: %s", e);
                }
            }
        } else {
            logger.warnInProduction("channelList is null");
        }
    }
}
