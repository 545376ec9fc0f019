/*
 * Receives a requested web URL, or a status and message on failure.
 */
package com.jaltevia.callback;

public interface RequestWebUrlCB {
	void getRequestWebUrlSucc(String url);
	void getRequestWebUrlFail (int status, String msg);
}
