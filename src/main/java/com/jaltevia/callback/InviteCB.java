/*
 * Invite callback; the share URL arrives paired with its code in a single success call.
 */
package com.jaltevia.callback;

/**
 * Success carries the invite code and its share URL; failure carries code and message.
 */
public interface InviteCB {
	void onSuccess(String shareCode, String shareUrl);
	void onFailed(int code, String msg);
}
