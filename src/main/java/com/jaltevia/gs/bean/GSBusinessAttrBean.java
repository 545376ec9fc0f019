/*
 * Plain holder for an event's business attributes, five strings and one JSON object, each stored
 * and returned as given, with no validation or defaults.
 */
package com.jaltevia.gs.bean;

import com.google.gson.JsonObject;

public class GSBusinessAttrBean {
	private String eventType;
	private String eventDesc;
	private String action;
	private String payChannel;
	private String itemId;
	/**
	 * Kept by reference: the setter stores the caller's JsonObject and the getter returns that
	 * same object, so a change made through either side shows in both.
	 */
	private JsonObject itemAttr;
	
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getEventDesc() {
		return eventDesc;
	}
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getPayChannel() {
		return payChannel;
	}
	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public JsonObject getItemAttr() {
		return itemAttr;
	}
	public void setItemAttr(JsonObject itemAttr) {
		this.itemAttr = itemAttr;
	}
}
