/*
 * Receives Firebase Cloud Messaging callbacks and keeps retrying topic subscriptions until they
 * succeed. An incoming data payload can switch the log level to VERBOSE, and a new registration
 * token is stored through GameUtils. subscribeToTopic and unsubscribeFromTopic each build a
 * completion listener, keep it in a per-topic map and call requestTopic. A failed task calls
 * retryTopic, which bumps a per-topic counter and posts a delayed Message to a main-looper
 * Handler; the Handler fetches the kept listener and calls requestTopic again. Success removes the
 * topic from both its listener map and its counter map, so a later failure counts from 1 again.
 */
package com.jaltevia.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.log.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: FCMPush.java 
 * @Description: Firebase Cloud Message
 */
public class FCMPush extends FirebaseMessagingService{
	
	private final static ILogger logger = LogFactory.getLogger();
	/**
	 * Unit of retry delay in milliseconds; retryTopic multiplies it by the attempt count read from
	 * the retry maps.
	 */
	private final static int BASE_DELAY_MILLS = 10000;
	/**
	 * Serves both as Message.what code and as the tag that requestTopic and retryTopic branch on,
	 * keeping subscribe and unsubscribe retries apart.
	 */
	private static final int TAG_SUBSCRIPT = 1;
	private static final int TAG_UNSUBSCRIBE = 2;
    /**
     * Bound to the main looper, so every delayed retry request is issued from the main thread.
     */
    private final static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // retryTopic always puts the topic string in obj.
            String topic = (String)msg.obj;
            switch (msg.what) {
                case TAG_SUBSCRIPT:
            		// Reattaches whatever listener is currently kept for the topic, which is the
            		// newest one if subscribeToTopic was called again meanwhile.
            		requestTopic(TAG_SUBSCRIPT, topic, subscriptMap.get(topic));
                    break;
                case TAG_UNSUBSCRIBE:
                    requestTopic(TAG_UNSUBSCRIBE, topic, unSubscriptMap.get(topic));
                    break;
            }
        }
    };
	/**
	 * Pending listeners per topic, kept until the matching operation succeeds so a retry can
	 * reattach the same listener.
	 */
	private final static HashMap<String, OnCompleteListener<Void>> subscriptMap = new HashMap<String, OnCompleteListener<Void>>();
	private final static HashMap<String, OnCompleteListener<Void>> unSubscriptMap = new HashMap<String, OnCompleteListener<Void>>();
	/**
	 * Failed-attempt counters per topic; an entry exists only after a first failure and is dropped
	 * on success.
	 */
	private final static HashMap<String, Integer> retrySubscriptMap = new HashMap<String, Integer>();
	private final static HashMap<String, Integer> retryUnsubscriptMap = new HashMap<String, Integer>();

	
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
		logger.debug("on received message");
        handleRemoteMessageData(remoteMessage.getData());
    }

    private void handleRemoteMessageData(Map<String, String> data) {
        if (data == null) {
            return;
        }
        // Only this key is read; a null value or anything but a case-insensitive "true" leaves the
        // log level unchanged.
        if (data.containsKey("karma.sdk.remote.show.debugger")) {
            String show;
            show = data
                    .get("karma.sdk.remote.show.debugger");
            if (show != null && show.equalsIgnoreCase("true")) {
                System.out.println("open log from remote");
                ILogger logger = LogFactory.getLogger();
                logger.setLogLevel(LogLevel.VERBOSE, false);
            }
        }

    }

    @Override
    public void onNewToken(String token) {
		logger.debug("token: [" + token + "]");
		// The token is appended to two Params.CONSTVALUE entries and the joined string is passed
		// to GameUtils.setValueforSP as one argument.
		GameUtils.setValueforSP(this, Params.CONSTVALUE[295]+Params.CONSTVALUE[4]+token);
    }


	public static void subscribeToTopic(final String topic){
		/**pre deal subscribe*/
		OnCompleteListener<Void> subscriptTask = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if(!task.isSuccessful()){
					logger.debug("subscribe fail: " + topic);
					retryTopic(TAG_SUBSCRIPT, topic);
				}else{
					logger.debug("subscribe success: " + topic);
					subscriptMap.remove(topic);
					retrySubscriptMap.remove(topic);
				}
			}
		};
		// Kept before the request so a failure can find it; a second call for the same topic
		// replaces the listener but keeps any existing retry count.
		subscriptMap.put(topic, subscriptTask);
		requestTopic(TAG_SUBSCRIPT, topic, subscriptTask);
	}
	
	public static void unsubscribeFromTopic(final String topic){
		/**pre deal unsubscribe*/
		OnCompleteListener<Void> unSubscribeTask = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if(!task.isSuccessful()){
					logger.debug("unsubscribe fail: " + topic);
					retryTopic(TAG_UNSUBSCRIBE, topic);
				}else{
					logger.debug("unsubscribe success: " + topic);
					unSubscriptMap.remove(topic);
					retryUnsubscriptMap.remove(topic);
				}
			}
		};
		unSubscriptMap.put(topic, unSubscribeTask);
		requestTopic(TAG_UNSUBSCRIBE, topic, unSubscribeTask);
	}
	
	/**
	 * Any tag other than the two codes issues no request.
	 */
	private static void requestTopic(int tag, String topic, OnCompleteListener<Void> callback){
		if(tag == TAG_SUBSCRIPT){
			FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(callback);
		}else if(tag == TAG_UNSUBSCRIBE){
			FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(callback);
		}
	}

    /**
     * The delay uses the count read before it is bumped: first failure stores 1 and waits 10000
     * ms, second reads 1, stores 2 and waits 10000 ms, third reads 2 and waits 20000 ms, fourth
     * waits 30000 ms.
     */
    private static void retryTopic(int tag, String topic) {
		if(tag == TAG_SUBSCRIPT){
			if(retrySubscriptMap.containsKey(topic)){
				int times = retrySubscriptMap.get(topic);
				retrySubscriptMap.put(topic, times + 1);
				Message msg = new Message();
				msg.what = TAG_SUBSCRIPT;
				msg.obj = topic;
				mHandler.sendMessageDelayed(msg, times * (long) BASE_DELAY_MILLS);
			}else{
				retrySubscriptMap.put(topic, 1);
				Message msg = new Message();
				msg.what = TAG_SUBSCRIPT;
				msg.obj = topic;
				mHandler.sendMessageDelayed(msg, BASE_DELAY_MILLS);
			}
		}else if(tag == TAG_UNSUBSCRIBE){
			if(retryUnsubscriptMap.containsKey(topic)){
				int times = retryUnsubscriptMap.get(topic);
				retryUnsubscriptMap.put(topic, times + 1);
				Message msg = new Message();
				msg.what = TAG_UNSUBSCRIBE;
				msg.obj = topic;
				mHandler.sendMessageDelayed(msg, times * (long) BASE_DELAY_MILLS);
			}else{
				retryUnsubscriptMap.put(topic, 1);
				Message msg = new Message();
				msg.what = TAG_UNSUBSCRIBE;
				msg.obj = topic;
				mHandler.sendMessageDelayed(msg, BASE_DELAY_MILLS);
			}
		}
    }
}
