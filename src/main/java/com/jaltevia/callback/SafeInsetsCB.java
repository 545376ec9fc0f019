/*
 * The string is JSON with the left, top, right and bottom insets in pixels.
 */
package com.jaltevia.callback;

/**
 * Receives the screen's safe insets as one string, the text GameHelp.getSafeInsetInfo gives.
 */
public interface SafeInsetsCB {
	void onSuccess(String safeInsetInfo);
}
