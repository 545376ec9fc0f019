/*
 * FirebaseAbtest.fetchAndActivate calls at most one of these per fetch, once both fetch and
 * activation have finished.
 */
package com.jaltevia.callback;

/**
 * Result of SDK initialisation; neither outcome carries data.
 */
public interface InitCB {
	void onInitSuccess();
	void onInitFailed();
}
