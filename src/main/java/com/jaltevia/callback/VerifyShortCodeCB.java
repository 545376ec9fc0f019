/*
 * Receives the short code and message on success, or a status and message.
 */
package com.jaltevia.callback;

public interface VerifyShortCodeCB {
	void onVerifyShortCodeSuccess(String shortCode,String msg);
	void onVerifyShortCodeFailed (int status, String msg);

}
