/*
 * Holds the fields that describe one game event, all as strings: user and role, zone, payment
 * details, item and event descriptors, and a few progress values. Each field has a plain getter
 * and setter with no checks. partyName starts empty, and vip, payAmount and balance start as "0";
 * every other field is null until set. out writes most of the fields to the debug log in one line.
 * The class is Serializable, and every field it declares is a String.
 */
package com.jaltevia.bean;

import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.io.Serializable;

public class DataBean implements Serializable {
	private String eventAction;
	/**
	 * Empty by default, so getPartyName returns "" rather than null when it was never set.
	 */
	private String partyName = "";
	private String userId;
	private String roleId;
	private String roleName;
	/**
	 * Numeric values are kept as strings. This default, like those of payAmount and balance, lets
	 * a bean that never had the value set still report "0" rather than null.
	 */
	private String vip = "0";
	private String payAmount = "0";
	private String payCurrency;
	private String payChannel;
	private String balance = "0";
	private String gameVersion;
	private String zoneId;
	private String zoneName;
	private String payTransId;
	private String roleLevel;
	private String eventItemAttr;
	private String eventItemId;
	private String eventType;
	private String userDefinedEventId;
	private String createTime;
	private String eventDesc;
	private String payGoodsName;
	/**
	 * totalCost, castleLevel, completeSeason and fivestarHero are reached only through their
	 * accessors here. Of these four, only castleLevel appears in out.
	 */
	private String totalCost;
	private String castleLevel;
	private String completeSeason;
	private String fivestarHero;

	public String getTotalCost() {
		return totalCost;
	}

	/**
	 * Setters store the argument exactly as given, null included, with no parsing or validation.
	 */
	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getCastleLevel() {
		return castleLevel;
	}

	public void setCastleLevel(String castleLevel) {
		this.castleLevel = castleLevel;
	}

	public String getCompleteSeason() {
		return completeSeason;
	}

	public void setCompleteSeason(String completeSeason) {
		this.completeSeason = completeSeason;
	}

	public String getFivestarHero() {
		return fivestarHero;
	}

	public void setFivestarHero(String fivestarHero) {
		this.fivestarHero = fivestarHero;
	}

	public String getPayCurrency() {
		return payCurrency;
	}

	public void setPayCurrency(String payCurrency) {
		this.payCurrency = payCurrency;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getBalance() {
		return balance;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEventAction() {
		return eventAction;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public String getEventItemAttr() {
		return eventItemAttr;
	}

	public String getEventItemId() {
		return eventItemId;
	}

	public String getEventType() {
		return eventType;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public String getPartyName() {
		return partyName;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public String getPayGoodsName() {
		return payGoodsName;
	}

	public String getPayTransId() {
		return payTransId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getUserDefinedEventId() {
		return userDefinedEventId;
	}

	public String getUserId() {
		return userId;
	}

	public String getVip() {
		return vip;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	/**
	 * Logs the bean for debugging. status fills the first slot, which is labelled tag in the
	 * output, and the field values follow in the order of the format string.
	 */
	public void out(int status) {
		// The logger is fetched on each call, so the bean stores no logger field.
		final ILogger logger = LogFactory.getLogger();
		// The format string and the argument list must stay aligned: 23 placeholders and 23
		// values. Adding a field to the output means adding a label and an argument at the same
		// position.
		logger.debug(
				"{tag = %s, balance = %s, createTime = %s, castleLevel= %s, eventAction = %s, eventDesc = %s, eventItemAttr = %s, eventType = %s, gameVersion= %s, eventItemId = %s, partyName= %s, payAmount = %s, payCurrency = %s, payGoodsName = %s, " + "payTransId = %s, roleId = %s, roleName = %s, roleLevel = %s, userDefinedEventId = %s, userId = %s, vip = %s, zoneId = %s, zoneName = %s}",
				status, balance, createTime, castleLevel, eventAction, eventDesc, eventItemAttr, eventType,
				gameVersion, eventItemId, partyName, payAmount, payCurrency, payGoodsName, payTransId, roleId, roleName,
				roleLevel, userDefinedEventId, userId, vip, zoneId, zoneName);
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public void setEventItemAttr(String eventItemAttr) {
		this.eventItemAttr = eventItemAttr;
	}

	public void setEventItemId(String eventItemId) {
		this.eventItemId = eventItemId;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public void setPayGoodsName(String payGoodsName) {
		this.payGoodsName = payGoodsName;
	}

	public void setPayTransId(String payTransId) {
		this.payTransId = payTransId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setUserDefinedEventId(String userDefinedEventId) {
		this.userDefinedEventId = userDefinedEventId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
}
