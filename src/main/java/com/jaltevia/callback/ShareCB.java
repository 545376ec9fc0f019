/*
 * A cancelled share has its own method, separate from the failure code.
 */
package com.jaltevia.callback;

/**
 * Three outcomes of a share. Only failure carries data, a code and a message.
 */
public interface ShareCB {
	void onSuccess();
	void onCancel();
	void onFail(int code, String message);
}
