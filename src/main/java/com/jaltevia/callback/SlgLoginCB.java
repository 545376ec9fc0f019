/*
 * Receives loginInfo after a Slg login, or a code and message on failure.
 */
package com.jaltevia.callback;

public interface SlgLoginCB {
	void onSlgLoginSuccess(String loginInfo);
	void onSlgLoginFailed(int code, String message);
}
