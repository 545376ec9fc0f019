/*
 * Carries one local notification request: its type, title, text, a delay in seconds, a game
 * message id, and an hour and minute. Three constructors cover an id-only request, a full request
 * without a time of day, and a full request with hours and minutes. description renders all seven
 * values for logging.
 */
package com.jaltevia.bean;

import com.jaltevia.core.Params;

import java.io.Serializable;

public class KarmaPushBean implements Serializable{

	private int notifyType;
	private String notifyTitle;
	private String notifyText;
	private long delaySeconds;
	private int gameMessageId;
	/**
	 * hours and minutes stay 0 unless they are given to the seven-argument constructor or set
	 * later.
	 */
	private int hours;
	private int minutes;

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * Id-only form. The type falls back to Params.NOTIFY_NORMAL, and title and text are empty
	 * strings, so description does not print null for them.
	 */
	public KarmaPushBean(int gameMessageId) {
		this.gameMessageId = gameMessageId;
		notifyType = Params.NOTIFY_NORMAL;
		notifyTitle = "";
		notifyText = "";
		delaySeconds = 0;
		hours = 0;
		minutes = 0;
	}

	/**
	 * Same as the seven-argument form, with hours and minutes fixed at 0.
	 */
	public KarmaPushBean(int notifyType, String notifyTitle, String notifyText, long delaySeconds, int gameMessageId) {
		this.notifyType = notifyType;
		this.notifyTitle = notifyTitle;
		this.notifyText = notifyText;
		this.delaySeconds = delaySeconds;
		this.gameMessageId = gameMessageId;
		this.hours = 0;
		this.minutes = 0;
	}
	public KarmaPushBean(int notifyType, String notifyTitle, String notifyText, long delaySeconds, int gameMessageId, int hours, int minutes) {
		this.notifyType = notifyType;
		this.notifyTitle = notifyTitle;
		this.notifyText = notifyText;
		this.delaySeconds = delaySeconds;
		this.gameMessageId = gameMessageId;
		this.hours = hours;
		this.minutes = minutes;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	public String getNotifyText() {
		return notifyText;
	}

	public void setNotifyText(String notifyText) {
		this.notifyText = notifyText;
	}

	public long getDelaySeconds() {
		return delaySeconds;
	}

	public void setDelaySeconds(long delaySeconds) {
		this.delaySeconds = delaySeconds;
	}

	public int getGameMessageId() {
		return gameMessageId;
	}

	public void setGameMessageId(int gameMessageId) {
		this.gameMessageId = gameMessageId;
	}

	/**
	 * Every value goes through %s, so the ints and the long print in decimal. Example: an id of 7
	 * and a delay of 60 appear as "id: 7" and "delay: 60".
	 */
	public String description() {
		return String.format(
		        "{id: %s, type: %s, title: %s, text: %s, delay: %s, hour: %s, minute: %s}",
		        this.gameMessageId, this.notifyType, this.notifyTitle, this.notifyText, this.delaySeconds, this.hours, this.minutes);
    }
}
