/*
 * The three constructors cover a success (shortCode only), an error (code, message, data) and both
 * together; any field a constructor does not set stays null.
 */
package com.jaltevia.bean;

/**
 * Parameters of a short-code event, serialised with Gson (null fields are left out).
 */
public class ShortCodeEventBean {
	private String shortCode;
	private String errorCode;
	private String errorMsg;
	private String data;

	public ShortCodeEventBean(String shortCode) {
		this.shortCode = shortCode;
	}

	public ShortCodeEventBean(String errorCode, String errorMsg, String data) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.data = data;
	}

	public ShortCodeEventBean(String shortCode, String errorCode, String errorMsg, String data) {
		// Delegates so the error fields are set in one place, then adds the short code.
		this(errorCode, errorMsg, data);
		this.shortCode = shortCode;
	}
}
