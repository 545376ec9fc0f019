/*
 * Receives user info as a string, or a status and message on failure.
 */
package com.jaltevia.callback;

public interface UserInfoCB {
	void getUserInfoSucc(String userInfo);
	void getUserInfoFail (int status, String msg);
}
