/*
 * Receives a CP token on success, or a status and message.
 */
package com.jaltevia.callback;

public interface CPTokenCB {
	void getCpTokenSucc(String token);
	void getCpTokenFail (int status, String msg);
}
