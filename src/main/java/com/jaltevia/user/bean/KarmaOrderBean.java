/*
 * The constructor sets all three values once, and only getters read them back; there are no
 * setters.
 */
package com.jaltevia.user.bean;

/**
 * The server's answer to an order-number request: its code and message, and the new transId
 * (null when the request failed).
 */
public class KarmaOrderBean {
	private int code;
	private String message;
	private String transId;

	/**
	 * Nothing is checked here: whatever the caller passes, including a null message or transId, is
	 * returned as is.
	 */
	public KarmaOrderBean(int code, String message, String transId) {
		this.code = code;
		this.message = message;
		this.transId = transId;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getTransId() {
		return transId;
	}
}
