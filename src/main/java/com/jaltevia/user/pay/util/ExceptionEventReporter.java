/*
 * Maps each payment failure point to an event name and event id, then uploads it with the caller's
 * extra details to the SdkPayFunnel through GameUtils, using the KarmaSDK context.
 */
package com.jaltevia.user.pay.util;

import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.log.LogFactory;

public class ExceptionEventReporter {

    public enum EventType {
	QUERY_PURCHASE_INAPP,
	PURCHASE_INAPP,
	NEED_CONSUME,
	CONSUME_BEFORE_PAY,
	RECYCLE_CONSUME_INAPP,
	RECYCLE_CONSUME,
	TRANS_ID_NULL,
	START_GOOGLE_UPLOAD_KARMA_SERVER2,
	START_GOOGLE_UPLOAD_KARMA_SERVER3,
	START_UPLOAD_KARMA_SERVER_EXCEPTION,
    }

    public static void report(EventType eventType, String extraInfos) {
	String eventName = "";
	// Default id for the first six types; the last four set their own ids.
	String eventId = "330040";

	// A null eventType throws NullPointerException at this switch. The default branch only catches
	// a constant that has no case, logging it and uploading nothing.
	switch (eventType) {
	case QUERY_PURCHASE_INAPP:
	    eventName = "QueryPurchasesInApp";
	    break;
	case PURCHASE_INAPP:
	    eventName = "PurchaseInapp";
	    break;
	case NEED_CONSUME:
	    eventName = "needConsume";
	    break;
	case CONSUME_BEFORE_PAY:
	    eventName = "consumeBeforePay";
	    break;
	case RECYCLE_CONSUME_INAPP:
	    eventName = "recycleConsumeInapp";
	    break;
	case RECYCLE_CONSUME:
	    eventName = "RecycleConsume";
	    break;
	case TRANS_ID_NULL:
	    eventName = "TransIdNull";
	    eventId = "330010";
	    break;
	case START_GOOGLE_UPLOAD_KARMA_SERVER2:
	    eventName = "startGoogleUploadKarmaServer2";
	    eventId = "3300108";
	    break;
	case START_GOOGLE_UPLOAD_KARMA_SERVER3:
	    eventName = "startGoogleUploadKarmaServer3";
	    eventId = "3300107";
	    break;
	case START_UPLOAD_KARMA_SERVER_EXCEPTION:
	    eventName = "startUploadKarmaServerException";
	    eventId = "3300109";
	    break;
	default:
	    LogFactory.getLogger().warn("unsupported type: %s", eventType);
	    return;
	}

	GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
		eventName, eventId, "SdkPayFunnel", extraInfos
		);
    }


}
