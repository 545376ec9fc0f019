/*
 * The state arrives as text, not as a boolean, so compare it with "1".
 */
package com.jaltevia.callback;

/**
 * Receives the ad switch state: "1" when open, "0" when closed.
 */
public interface SDKSwitchListener {
	void mopubSwitch(String value);
}
