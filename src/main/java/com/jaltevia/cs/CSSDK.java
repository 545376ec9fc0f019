/*
 * Routes customer-service calls to a list of BaseCSClass implementations created by reflection.
 * initApplication builds the list, with KarmaFaq first and then any configured plugin classes, and
 * must run before the other calls, which return without acting while the list is null. FAQ calls
 * go to KarmaFaq when isKarmaFaqAvailable is true and otherwise to classes whose name contains
 * HelpShift. Conversations and unread counts go only to the HelpShift classes, while initCSSDK and
 * login reach every entry. The list is static and is rebuilt on each initApplication.
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class CSSDK {
    private static final ILogger logger = LogFactory.getLogger();
    private static final CSSDK mInstance = new CSSDK();
    /**
     * Null until the first initApplication; after that it is only cleared and refilled, never set
     * back to null.
     */
    private static ArrayList<BaseCSClass> implementationList = null;
    /**
     * Only consulted when GameHelp.enableFaq returns false; a true result there makes Karma FAQ
     * available regardless of this flag.
     */
    private boolean karmaFaqAvailable = false;

    private CSSDK() {
    }

    public static CSSDK getInstance() {
        return mInstance;
    }

    public boolean isKarmaFaqAvailable() {
        if (GameHelp.enableFaq()) {
            return true;
        }
        return karmaFaqAvailable;
    }

    public void setKarmaAvailable(boolean karmaFaqAvailable) {
        this.karmaFaqAvailable = karmaFaqAvailable;
    }

    /**
     * Returns false only when the list has not been built yet; once it exists, every entry is
     * called and true is returned, whatever the entries do.
     */
    public boolean initCSSDK(Activity activity, String appId) {
        if (implementationList == null) {
            logger.error("implementationList is null ");
            return false;
        }
        Iterator<BaseCSClass> it = implementationList.iterator();
        while (it.hasNext()) {
            it.next().initCSSDK(activity, appId);
        }
        return true;
    }

    public void initApplication(Context context, String str, Application application) {
        // Rebuilds the list on each call, so a second initApplication replaces the earlier
        // instances with new ones before initializing them.
        initAllImplementations();
        if (implementationList == null) {
            logger.error("implementationList is null ");
            return;
        }
        Iterator<BaseCSClass> it = implementationList.iterator();
        while (it.hasNext()) {
            it.next().initApplication(context, str, application);
        }
    }

    public void showConversation(Activity activity, DataBean dataBean) {
        if (implementationList != null) {
            Iterator<BaseCSClass> it = CSSDK.implementationList.iterator();
            while (it.hasNext()) {
                BaseCSClass next = it.next();
                // Only the first class whose name contains HelpShift gets the conversation; if
                // none matches, the call does nothing and logs nothing.
                if (next.getClass().getName().contains("HelpShift")) {
                    next.showConversation(activity, dataBean);
                    return;
                }
            }
            return;
        }
        logger.error("implementationList is null ");
    }

    public void showAllFaqs(Activity activity, DataBean dataBean) {
        if (implementationList == null) {
            logger.error("implementationList is null ");
            return;
        } else if (isKarmaFaqAvailable()) {
            logger.debug("karmaFaq is open");
            Iterator<BaseCSClass> it = implementationList.iterator();
            while (it.hasNext()) {
                BaseCSClass next = it.next();
                if (next.getClass().getName().equals("com.jaltevia.cs.KarmaFaq")) {
                    next.showAllFaqs(activity, dataBean);
                    return;
                }
            }
        } else {
            logger.debug("karmaFaq is close");
            Iterator<BaseCSClass> it = implementationList.iterator();
            while (it.hasNext()) {
                BaseCSClass next = it.next();
                if (next.getClass().getName().contains("HelpShift")) {
                    next.showAllFaqs(activity, dataBean);
                    return;
                }
            }
        }
    }

    public void showFaqSection(Activity activity, int sectionId, DataBean dataBean) {
        if (implementationList == null) {
            logger.error("implementationList is null ");
        } else if (isKarmaFaqAvailable()) {
            Iterator<BaseCSClass> it = implementationList.iterator();
            while (it.hasNext()) {
                BaseCSClass next = it.next();
                if (next.getClass().getName().equals("com.jaltevia.cs.KarmaFaq")) {
                    next.showFaqSection(activity, sectionId, dataBean);
                    return;
                }
            }
        } else {
            // This loop has no return, unlike showAllFaqs, so every HelpShift class in the list
            // receives the section.
            Iterator<BaseCSClass> it = implementationList.iterator();
            while (it.hasNext()) {
                BaseCSClass next = it.next();
                if (next.getClass().getName().contains("HelpShift")) {
                    next.showFaqSection(activity, sectionId, dataBean);
                }
            }
        }
    }

    public void showSingleFaq(Activity activity, String faqId, DataBean dataBean) {
        if (implementationList == null) {
            logger.error("implementationList is null ");
        } else if (isKarmaFaqAvailable()) {
            Iterator<BaseCSClass> it = implementationList.iterator();
            while (it.hasNext()) {
                BaseCSClass next = it.next();
                if (next.getClass().getName().equals("com.jaltevia.cs.KarmaFaq")) {
                    String appId = GameHelp.getAppId(activity);
                    String channelId = GameHelp.getChannelId(activity);
                    // For app id "10002" with channel "40000" or "40002", FAQ id "121" is passed
                    // on as "2". Every other combination passes faqId unchanged.
                    if (appId.equals("10002") && channelId.equals("40000") && faqId.equals("121")) {
                        next.showSingleFaq(activity, "2", dataBean);
                        return;
                    } else if (appId.equals("10002") && channelId.equals("40002") && faqId.equals("121")) {
                        next.showSingleFaq(activity, "2", dataBean);
                        return;
                    } else {
                        next.showSingleFaq(activity, faqId, dataBean);
                        return;
                    }
                }
            }
        } else {
            // As in showFaqSection, every HelpShift class gets the FAQ id, and the id is passed on
            // without the remapping done for KarmaFaq.
            Iterator<BaseCSClass> it = implementationList.iterator();
            while (it.hasNext()) {
                BaseCSClass next = it.next();
                if (next.getClass().getName().contains("HelpShift")) {
                    next.showSingleFaq(activity, faqId, dataBean);
                }
            }
        }
    }

    public void login(Activity activity) {
        if (implementationList == null) {
            logger.error("implementationList is null ");
            return;
        }
        Iterator<BaseCSClass> it = implementationList.iterator();
        while (it.hasNext()) {
            it.next().login(activity);
        }
    }

    /**
     * Clears and refills the list. KarmaFaq is added before the plugin JSON is read, and each JSON
     * entry's name, found under the key at index 141, is loaded only if it contains the text at
     * index 112. An exception stops the loop but keeps what was already added: with three entries
     * where the second fails Class.forName, the list ends with KarmaFaq and the first entry.
     */
    private void initAllImplementations() {
        if (implementationList == null) {
            implementationList = new ArrayList<>();
        }
        implementationList.clear();
        try {
            implementationList.add((BaseCSClass) Class.forName("com.jaltevia.cs.KarmaFaq").newInstance());
            String thirdPlugin = GameHelp.getThirdPlugin();
            if (thirdPlugin == null || TextUtils.isEmpty(thirdPlugin)) {
                logger.warn("getThirdPlugin is null or empty");
            } else {
                JSONArray array = new JSONArray(thirdPlugin);
                int length = array.length();
                logger.debug("CS count: " + length);
                for (int i = 0; i < length; i++) {
                    String pluginName = array.getJSONObject(i).getString(Params.CONSTVALUE[141]);
                    if (pluginName.contains(Params.CONSTVALUE[112])) {
                        logger.debug("pluginName: " + pluginName);
                        implementationList.add((BaseCSClass) Class.forName(pluginName).newInstance());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        logger.debug("initAllImplementations size: " + implementationList.size());
    }

    public void getUnReadMsgCount(Activity activity, CSUnReadCountCB callback) {
        if (implementationList == null) {
            return;
        }
        Iterator<BaseCSClass> it = implementationList.iterator();
        while (it.hasNext()) {
            BaseCSClass next = it.next();
            // getClass().toString() gives the class name with a "class " prefix, so the contains
            // test matches just as getName would. Unlike the other methods, this one returns
            // without logging when the list is null.
            if (next.getClass().toString().contains("HelpShift")) {
                next.getUnReadMsgCount(activity, callback);
            }
        }
    }
}
