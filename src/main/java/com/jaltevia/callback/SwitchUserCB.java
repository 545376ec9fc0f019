/*
 * Account-switch callback; on success the LoginResult describes the account now in use.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.LoginResult;

/**
 * Success carries the new account's LoginResult; failure carries code and message.
 */
public interface SwitchUserCB {
	void onSwitchSuccess(LoginResult result);
	void onSwitchFail(int code, String message);
}
