/*
 * Reports contact-us clicks and FAQ clicks as game events through KarmaSDK. Each click builds a
 * JSON parameter holding the VIP level, and FAQ clicks also add an id taken from the clicked URL.
 * report puts that parameter into an upload bean and sends it.
 */
package com.jaltevia.cs;

import com.google.gson.JsonObject;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.Objects;

public class EventReporter {
    private static final ILogger logger = LogFactory.getLogger();

    private static final String CONTACT_US_CLICK_EVENT = "UI-CONTACT_US_CLICK";
    private static final String FAQ_CLICK_EVENT = "UI-FAQ_CLICK";

    public static void onClickContactUs() {
        logger.debug("on click contact us");
        try {
            JsonObject parameter = new JsonObject();
            parameter.addProperty("isVip", vipValue());

            report(CONTACT_US_CLICK_EVENT, parameter);
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    public static void onClickFaq(String faqUrl) {
        logger.debug("on click faq: %s", faqUrl);
        try {
            String faqId = extractFaqIdFromUrl(faqUrl);
            // URLs that yield no id, such as section pages, are not reported at all.
            if (faqId == null) return;

            JsonObject parameter = new JsonObject();
            parameter.addProperty("faqId", faqId);
            parameter.addProperty("isVip", vipValue());

            report(FAQ_CLICK_EVENT, parameter);
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    private static String vipValue() {
        // "-1" is sent when GSSDK has no cached upload bean.
        String vip = "-1";
        UploadDataBean uploadBean = GSSDK.getCachedUploadBean();
        if (uploadBean != null) {
            vip = String.valueOf(uploadBean.getVip());
        }
        return vip;
    }

    /**
     * 从faq链接中提取faqId
     */
    private static String extractFaqIdFromUrl(String faqUrl) {
        // Example: ".../faq/123.html" splits on "/" to a last part of "123.html", and the text
        // before its first dot, "123", is returned; ".../allSections.html" returns null.
        if (faqUrl == null) return null;

        String[] parts = faqUrl.split("/");
        // A URL of just "/" splits to an empty array because split drops trailing empty strings.
        if (parts.length == 0) return null;

        String lastPart = parts[parts.length - 1];
        if (!lastPart.contains(".")) return null;

        String faqId = lastPart.split("\\.")[0];
        if (Objects.equals(faqId, "oneSection") || Objects.equals(faqId, "allSections")) return null;

        return faqId;
    }

    private static void report(String eventId, JsonObject parameter) {
        // A new bean is made first and replaced by the cached one when GSSDK has one, so the event
        // is sent on the cached bean.
        UploadDataBean uploadDataBean = new UploadDataBean(KarmaSDK.getInstance().getContext());
        if (GSSDK.getCachedUploadBean() != null) {
            uploadDataBean = GSSDK.getCachedUploadBean();
        }
        uploadDataBean.setEventId(eventId);
        uploadDataBean.setParam(parameter);
        uploadDataBean.setLogType("SDK内部");

        logger.debug("report event: %s, parameter: %s", eventId, parameter);
        KarmaSDK.getInstance().sendGameEvent(KarmaSDK.getInstance().getContext(), uploadDataBean);
    }

}
