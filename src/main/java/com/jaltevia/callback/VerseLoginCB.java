/*
 * Receives loginInfo after a Verse login, or a code and message.
 */
package com.jaltevia.callback;

public interface VerseLoginCB {
	void onVerseLoginSuccess(String loginInfo);
	void onVerseLoginFailed(int code, String message);
}
