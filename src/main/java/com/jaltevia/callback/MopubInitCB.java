package com.jaltevia.callback;

/**
 * Receives the Mopub initialisation result as a single plain string.
 */
public interface MopubInitCB {
	/**
	 * 初始化结果的回调方法 
	 * @param loadResult
	 */
	void onInitResult(String loadResult);
}
