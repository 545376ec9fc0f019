/*
 * A price query that succeeds calls nothing here; only a failure arrives.
 */
package com.jaltevia.callback;

/**
 * Only the failure is reported through this callback.
 */
public interface GetPriceCB {
	void onFailed(int code, String message);
}
