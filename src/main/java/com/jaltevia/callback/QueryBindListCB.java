/*
 * Receives the bind list as one string, or a status and message.
 */
package com.jaltevia.callback;

public interface QueryBindListCB {
	public void onSuccess(String thirdInfoList);
	public void onFailure(int status, String message);
}
