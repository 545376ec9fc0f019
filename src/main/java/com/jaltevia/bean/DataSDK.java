/*
 * The constructor takes only the package name from the context. transId, the signed data and the
 * encrypted data start null and are filled through setters afterwards.
 */
package com.jaltevia.bean;

import android.content.Context;

/**
 * One Google Play purchase kept for upload: the order's transId, the purchase's signed data and
 * the encrypted account data. Serialised with Gson, so it keeps the package name and not the
 * Context itself.
 */
public class DataSDK {
	private String packageName;
	private String transId;
	private String signedData;
	private String encryptedData;

	public DataSDK(Context context) {
		// A null context leaves packageName null instead of throwing, so the other fields can
		// still be filled.
		if (context != null) {
			this.packageName = context.getPackageName();
		}
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getSignedData() {
		return signedData;
	}

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public String getEncryptedData() {
		return encryptedData;
	}

	public void setEncryptedData(String encryptedData) {
		this.encryptedData = encryptedData;
	}
}
