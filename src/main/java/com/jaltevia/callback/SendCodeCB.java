/*
 * Receives a loginInfo string after sending a code, or a code and message.
 */
package com.jaltevia.callback;

public interface SendCodeCB {
	void onSendCodeSuccess(String loginInfo);
	void onSendCodeFailed(int code, String message);
}
