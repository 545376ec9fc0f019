/*
 * Bind outcome callback; the failure code is an int, and the success result is plain text.
 */
package com.jaltevia.callback;

/**
 * Success carries the bind result text; failure carries code and message.
 */
public interface BindThirdCB {
	void onBindSuccess(String result);
	void onBindFailed(int code, String message);
}
