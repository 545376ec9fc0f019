/*
 * Single-method callback; a count of 0 means no unread messages.
 */
package com.jaltevia.callback;

/**
 * Number of unread customer-service messages.
 */
public interface CSUnReadCountCB {
	void onResult(int count);
}
