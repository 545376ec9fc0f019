/*
 * Each screen request becomes a page name appended to the configured FAQ address, and the DataBean
 * arguments are ignored. Nothing is shown when the address is not configured.
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.content.Intent;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

/**
 * The SDK's own FAQ, which CSSDK always loads first. Each call opens KarmaFaqActivity on a page of
 * the FAQ site whose address GameHelp reads from the app's configuration: allSections.html for
 * all FAQs, oneSection.html for one section, &lt;faqId&gt;.html for one FAQ (the forms
 * EventReporter reads back from the clicked links).
 */
public class KarmaFaq extends BaseCSClass {
    private static final ILogger logger = LogFactory.getLogger();

    @Override
    public void showAllFaqs(Activity activity, DataBean dataBean) {
        open(activity, "allSections.html");
    }

    @Override
    public void showFaqSection(Activity activity, int sectionId, DataBean dataBean) {
        open(activity, "oneSection.html?sectionId=" + sectionId);
    }

    @Override
    public void showSingleFaq(Activity activity, String faqId, DataBean dataBean) {
        // The faqId is inserted as given, with no encoding.
        open(activity, faqId + ".html");
    }

    /**
     * The own FAQ has no separate conversation screen; the player reaches contact from the FAQ
     * list, so the list is opened.
     */
    @Override
    public void showConversation(Activity activity, DataBean dataBean) {
        open(activity, "allSections.html");
    }

    /**
     * The own FAQ keeps no messages, so nothing is ever unread.
     */
    @Override
    public void getUnReadMsgCount(Activity activity, CSUnReadCountCB callback) {
        // Answers at once, on the caller's thread.
        callback.onResult(0);
    }

    private void open(Activity activity, String page) {
        String faqUrl = GameHelp.getFaqUrl(activity);
        // A missing address only logs; no screen opens and the caller is not told.
        if (faqUrl == null || faqUrl.isEmpty()) {
            logger.error("faq url is not configured");
            return;
        }
        // The slash is added so that the page name joins as a path segment, not as part of the
        // last one.
        if (!faqUrl.endsWith("/")) {
            faqUrl += "/";
        }
        Intent intent = new Intent(activity, KarmaFaqActivity.class);
        intent.putExtra(KarmaFaqActivity.EXTRA_URL, faqUrl + page);
        activity.startActivity(intent);
    }
}
