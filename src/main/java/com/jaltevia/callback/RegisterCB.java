/*
 * Receives loginInfo after registering, or a code and message on failure.
 */
package com.jaltevia.callback;

public interface RegisterCB {
	void onRegisterSuccess(String loginInfo);
	void onRegisterFailed(int code, String message);
}
