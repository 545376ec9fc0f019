/*
 * Immutable record: all seven fields are final and set only by the constructor, and the class has
 * no getters or setters, so an instance never changes once built.
 */
package com.jaltevia.bean;

/**
 * One Facebook friend as the friend list query returns it: the platform account, the Facebook
 * account, and whether the friend has installed the game.
 */
public class FacebookFriendsBean {
	private final String platformUserId;
	private final String nickname;
	private final String iconPath;
	private final String thirdUserId;
	private final String thirdIconPath;
	private final String thirdNickName;
	/**
	 * A primitive, so the install flag is always true or false, never null.
	 */
	private final boolean isInstall;

	public FacebookFriendsBean(String platformUserId, String nickname, String iconPath,
			String thirdUserId, String thirdIconPath, String thirdNickName, boolean isInstall) {
		this.platformUserId = platformUserId;
		this.nickname = nickname;
		this.iconPath = iconPath;
		this.thirdUserId = thirdUserId;
		this.thirdIconPath = thirdIconPath;
		this.thirdNickName = thirdNickName;
		this.isInstall = isInstall;
	}
}
