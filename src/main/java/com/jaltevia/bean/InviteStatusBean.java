/*
 * Immutable once built: both values come only from the constructor, and ori is stored as given
 * without any check that it is 1 or 2.
 */
package com.jaltevia.bean;

/**
 * An invite code and where it came from (ori): 1 from the web, 2 from an Adjust deep link.
 */
public class InviteStatusBean {
	private String inviteCode;
	private int ori;

	public InviteStatusBean(String inviteCode, int ori) {
		this.inviteCode = inviteCode;
		this.ori = ori;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public int getOri() {
		return ori;
	}
}
