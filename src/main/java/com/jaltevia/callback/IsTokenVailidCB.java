/*
 * Signals a valid token, or gives a status and message on failure.
 */
package com.jaltevia.callback;

public interface IsTokenVailidCB {
	void tokenSuccess();
	void tokenFail (int status, String msg);
}
