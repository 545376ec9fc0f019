/*
 * Receives loginInfo after setting a user name, or a code and message.
 */
package com.jaltevia.callback;

public interface SetUserNameCB {
	void setUserNameSucc(String loginInfo);
	void SetUserNameFail(int code, String message);
}
