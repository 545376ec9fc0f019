/*
 * Invite-check callback; an implementer must supply both methods even if success needs no
 * handling.
 */
package com.jaltevia.callback;

/**
 * Success carries nothing; failure carries code and message.
 */
public interface CheckInviteCB {
	void onSuccess();
	void onFail(int code, String msg);
}
