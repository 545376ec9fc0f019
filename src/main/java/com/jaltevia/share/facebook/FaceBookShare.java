/*
 * Facebook implementation of BaseShareClass that shares a link either through the Facebook
 * ShareDialog (type 0) or through Messenger's MessageDialog (type 1). initShareSDK initializes the
 * Facebook SDK and, once per instance, creates a CallbackManager and a ShareDialog whose
 * registered callback uploads an "sdk_share_end" event and forwards the result to the stored
 * ShareCB. Those dialog results only arrive if the host forwards onActivityResult. shareURL
 * records the share type, uploads an "sdk_share_begin" event and shows the matching dialog.
 * MessageDialog gets no callback here, so onResume reports a pending Messenger share as a success,
 * and currentShareType ties these steps together and is written into every result event.
 */
package com.jaltevia.share.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.share.BaseShareClass;

/**
 * @ClassName: FaceBookShare.java 
 * @Description: share content utils
 */
public class FaceBookShare extends BaseShareClass {

	private final static ILogger logger = LogFactory.getLogger();
    /**
     * Both are created lazily by initShareSDK and then reused; the dialog stays bound to the
     * activity that first created it.
     */
    private ShareDialog shareDialog = null;
    private CallbackManager callbackManager = null;

    @Override
    public void initApplication(Context context, Application application) {

    }

    @Override
    public void initShareSDK(Activity activity) {
		logger.debug("start init");
        FacebookSdk.sdkInitialize(activity);
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
					logger.debug("share success");
                    // Without a stored Facebook callback the result is neither uploaded nor
                    // forwarded; these callbacks leave currentShareType unchanged.
                    if (mFacebookShareCallback != null) {
                        uploadShareResult(SHARE_SUCCESS, null, null);
                        mFacebookShareCallback.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
					logger.debug("share canceled");
                    if (mFacebookShareCallback != null) {
                        uploadShareResult(SHARE_CANCEL, null, null);
                        mFacebookShareCallback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException e) {
					logger.error("share error: " + e);
                    if (mFacebookShareCallback != null) {
                        // The uploaded message goes through JsonUtil.deleteJsonFuhao, while the
                        // ShareCB receives the raw message.
                        uploadShareResult(SHARE_FAIL, String.valueOf(400), 
                                JsonUtil.deleteJsonFuhao(e.getMessage()));
                        mFacebookShareCallback.onFail(400, e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity , int requestCode, int resultCode, Intent data) {
        // Needed for the ShareDialog callback to fire; before initShareSDK there is no manager to
        // forward to.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Any resume while a Messenger share is pending counts as success, whatever the user did;
        // resetting to -1 stops the next resume from reporting again. With no stored Messenger
        // callback the type stays 1.
        if (currentShareType == 1) {
			logger.debug("on resume from Messenger");
            if (mMessengerShareCallback != null) {
                mMessengerShareCallback.onSuccess();
                uploadShareResult(SHARE_SUCCESS, null, null);
                currentShareType = -1;
            }
        }
    }
    
    final private static String FAIL_URL_EMPTY_STRING = "cp url is empty string";
    final private static String FAIL_DIALOG_FALSE = "ShareDialog canShow return false";
    final private static String FAIL_URL_NULL_OBJECT = "cp url is null object";
    final private static String FAIL_MESSAGE_FALSE = "MessageDialog canShow return false";
    private ShareCB mFacebookShareCallback = null;
    private ShareCB mMessengerShareCallback = null;
    /**
     * -1 means no share in progress; shareURL sets it to the requested type and its failure paths
     * reset it.
     */
    private int currentShareType = -1;
    /**
     * Result codes written to the "result" field of the sdk_share_end event.
     */
    final private String SHARE_SUCCESS = "0";
    final private String SHARE_CANCEL = "1";
    final private String SHARE_FAIL = "2";
    
	/**
	 * A null code or message becomes JSON null. Example: result "2", code "400", message "cp url
	 * is null object" with currentShareType 0 gives {"code":"400","message":"cp url is null
	 * object","type":"0","result":"2"}.
	 */
	private void uploadShareResult(String result, String code, String message) {
		JsonObject eventData = new JsonObject();
		eventData.addProperty("code", code);
		eventData.addProperty("message", message);
		eventData.addProperty("type", String.valueOf(currentShareType));
		eventData.addProperty("result", result);
		GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(), "sdk_share_end", null, null, eventData.toString());
	}
	
    @Override
    public void shareURL(Activity activity , int shareType, String strUrl, ShareCB shareCB) {
    	try {
    		// Set before the begin event so every later result event carries this type.
    		currentShareType = shareType;
    		JsonObject eventData = new JsonObject();
    		eventData.addProperty("type", String.valueOf(shareType));
    		GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(), "sdk_share_begin", null, null, eventData.toString());
			// The null check covers both types; only type 1 also rejects an empty string.
			if (strUrl == null) {
            	shareCB.onFail(400, FAIL_URL_NULL_OBJECT);
            	uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_URL_NULL_OBJECT);
            	currentShareType = -1;
            	return;
        	}
			// Any other shareType only uploads the begin event and leaves currentShareType at that
			// value, with no ShareCB call.
			switch(shareType) {
			case 0:
				mFacebookShareCallback = shareCB;
				// canShow is static, so it can be checked before the dialog exists.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
	                Uri uri = Uri.parse(strUrl);
	                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
	                .setContentUrl(uri).build();
	                // Fallback for when initShareSDK was never called; the new dialog is bound to
	                // this activity.
	                if (shareDialog == null) {
	                    initShareSDK(activity);
	                }
	                // The outcome arrives later through the callback registered in initShareSDK,
	                // which reads mFacebookShareCallback set above.
	                shareDialog.show(shareLinkContent);
	            } else {
	            	shareCB.onFail(400, FAIL_DIALOG_FALSE);
	            	uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_DIALOG_FALSE);
	            }
				break;
			case 1:
		        if (TextUtils.isEmpty(strUrl)) {
		        	uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_URL_EMPTY_STRING);
		            shareCB.onFail(400, FAIL_URL_EMPTY_STRING);
		            currentShareType = -1;
		            return;
		        }
		        mMessengerShareCallback = shareCB;
		     	ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
		     	.setContentUrl(Uri.parse(strUrl)).build();
		     	if (MessageDialog.canShow(ShareLinkContent.class)) {
		     		// Static show with no registered callback; the outcome is reported later by
		     		// onResume.
		     		MessageDialog.show(activity, shareLinkContent);
		     	} else {
		     		uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_MESSAGE_FALSE);
		     		shareCB.onFail(400, FAIL_MESSAGE_FALSE);
		     		currentShareType = -1;
		     	}
				break;
			}
    	} catch (Exception e) {
    		// Any exception in the method, including from the begin event upload, is reported as a
    		// 400 failure carrying the exception text.
    		logger.error(new StringBuilder("occur exception: ").append(e).toString());
    		uploadShareResult(SHARE_FAIL, String.valueOf(400), JsonUtil.deleteJsonFuhao(e.toString()));
    		shareCB.onFail(400, e.toString());
    		currentShareType = -1;
    	}
    }
}
