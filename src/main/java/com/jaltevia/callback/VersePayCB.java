/*
 * Reports the order ID on success, an error message on failure, or a cancellation.
 */
package com.jaltevia.callback;

public interface VersePayCB {
	public void onPaySuccess(String orderId);
	public void onPayFail(String errorMessage);
	public void onPayCancel();

}
