/*
 * Tracks one launch: its id, which is empty until set, and whether the launch has finished, which
 * is false until set.
 */
package com.jaltevia.bean;

public class LaunchBean {
	private String launchId;
	private boolean bLaunchFinish;

	public LaunchBean() {
		launchId = "";
		bLaunchFinish = false;
	}

	public String getLaunchId() {
		return launchId;
	}

	public boolean getIsLaunchFinish() {
		return bLaunchFinish;
	}

	public void setLaunchId(String launchId) {
		this.launchId = launchId;
	}

	public void setLaunchFinish(boolean done) {
		this.bLaunchFinish = done;
	}
}
