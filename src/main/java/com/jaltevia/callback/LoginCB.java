/*
 * Login callback; LoginResult is the same type that SwitchUserCB delivers after an account switch.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.LoginResult;

/**
 * Success carries the account's LoginResult; failure carries code and message.
 */
public interface LoginCB {
	void onLoginSuccess(LoginResult result);
	void onLoginFailed(int code, String message);
}
