/*
 * Receives loginInfo after a Verse bind, or a code and message.
 */
package com.jaltevia.callback;

public interface VerseBindCB {
	void onVerseBindSuccess(String loginInfo);
	void onVerseBindFailed(int code, String message);
}
