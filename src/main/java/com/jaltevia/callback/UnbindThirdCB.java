/*
 * Counterpart of BindThirdCB, except that an unbind success carries no result text.
 */
package com.jaltevia.callback;

/**
 * Success carries nothing; failure carries code and message.
 */
public interface UnbindThirdCB {
	void onUnbindSuccess();
	void onUnbindFailed(int code, String message);
}
