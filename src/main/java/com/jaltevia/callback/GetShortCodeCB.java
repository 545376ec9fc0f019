/*
 * Receives a short code and message, or a status and message.
 */
package com.jaltevia.callback;

public interface GetShortCodeCB {
	void onGetShortCodeSuccess(String shortCode,String msg);
	void onGetShortCodeFailed (int status, String msg);

}
