package com.jaltevia.callback;

/**
 * Receives the Admob initialisation result as a single plain string.
 */
public interface AdmobInitCB {
	/**
	 * 初始化结果的回调方法 
	 * @param loadResult
	 */
	void onInitResult(String loadResult);
}
