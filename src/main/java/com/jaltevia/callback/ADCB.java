/*
 * Seven event methods; only onError carries a numeric code and the failing placement id, while
 * onMopubError gets text alone.
 */
package com.jaltevia.callback;

/**
 * Events of one ad load and show. Each message is the plugin's text for that event.
 */
public interface ADCB {
	void onAdLoaded(String msg);
	void onError(int errorCode, String errorMessage, String placementId);
	void onAdClicked(String msg);
	void onLoggingImpression(String msg);
	void onRewardedVideoCompleted(String msg);
	void onRewardedVideoClosed(String msg);
	void onMopubError(String msg);
}
