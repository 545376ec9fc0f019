/*
 * A player cancel is reported apart from a failure; neither outcome says why.
 */
package com.jaltevia.callback;

/**
 * Three outcomes of a pay. Success carries the order id; fail and cancel carry nothing.
 */
public interface PayCB {
	void onPaySuccess(String orderId);
	void onPayFail();
	void onPayCancel();
}
