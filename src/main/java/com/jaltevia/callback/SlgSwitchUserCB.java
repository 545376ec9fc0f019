/*
 * Receives loginInfo after switching user, or a code and message on failure.
 */
package com.jaltevia.callback;

public interface SlgSwitchUserCB {
	public void onSuccess(String loginInfo);
	public void onFailure(int code, String message);

}
