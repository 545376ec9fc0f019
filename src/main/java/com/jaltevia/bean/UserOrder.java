/*
 * Mutable order record that several steps fill in turn through setters. No setter checks or
 * converts its value. Every field is text except amount and the noPlatformOrder flag, so numeric
 * ids and counters travel as strings. Only sdkId has no setter, so it stays the order's identity
 * from creation to upload.
 */
package com.jaltevia.bean;

import com.jaltevia.core.IdWorker;

import java.io.Serializable;

/**
 * One purchase order as the game and the pay flow fill it. It travels in an Intent (Serializable)
 * and is stored as Gson JSON, so it holds only plain values. sdkId, the key of the pay table, is
 * made by IdWorker when the order is created; an order read back from JSON keeps its stored id.
 */
public class UserOrder implements Serializable {

	/**
	 * Fixed at 1 so that an order serialised into an Intent still reads back after fields are
	 * added or removed. Java serialisation then fills new fields with their defaults and drops
	 * unknown ones.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Has no setter, so after construction it changes only through deserialisation.
	 */
	private String sdkId;
	private String userId;
	private String serverId;
	private String roleId;
	private String roleLevel;
	private String castleLevel;
	private String gameVersion;
	private String productId;
	private String productSn;
	private String goodsName;
	private String markMsg;
	private String currency;
	private String noticeUrl;
	private String giftType;
	private String payType;
	private String payId;
	private String cpOrderId;
	private String transId;
	private String channelTransId;
	private String pubChannel;
	private String appName;
	private String cpName;
	private String language;
	private String step;
	private String retryTimes;
	private String uploadResult;
	private String RSA_PRIVATE;
	private String RSA_PUBLIC;
	/**
	 * A primitive double, so it is 0.0 until setAmount is called and never null.
	 */
	private double amount;
	/**
	 * False by default, which also covers orders read from JSON that lack the field.
	 */
	private boolean noPlatformOrder;

	public UserOrder() {
		// Gson calls this no-argument constructor when it reads an order, so a fresh id is made
		// and then replaced by the stored sdkId; JSON without an sdkId keeps the fresh one. Java
		// deserialisation through an Intent does not run this constructor, so there the id comes
		// from the stream.
		this.sdkId = String.valueOf(IdWorker.getInstance().nextId());
	}

	public String getSdkId() {
		return sdkId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getCastleLevel() {
		return castleLevel;
	}

	public void setCastleLevel(String castleLevel) {
		this.castleLevel = castleLevel;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductSn() {
		return productSn;
	}

	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getMarkMsg() {
		return markMsg;
	}

	public void setMarkMsg(String markMsg) {
		this.markMsg = markMsg;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getChannelTransId() {
		return channelTransId;
	}

	public void setChannelTransId(String channelTransId) {
		this.channelTransId = channelTransId;
	}

	public void setPubChannel(String pubChannel) {
		this.pubChannel = pubChannel;
	}

	/**
	 * appName, cpName, language, retryTimes and RSA_PUBLIC have getters but no setters. They are
	 * null on a new order and get values only through deserialisation.
	 */
	public String getAppName() {
		return appName;
	}

	public String getCpName() {
		return cpName;
	}

	public String getLanguage() {
		return language;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getRetryTimes() {
		return retryTimes;
	}

	public String getUploadResult() {
		return uploadResult;
	}

	public void setUploadResult(String uploadResult) {
		this.uploadResult = uploadResult;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public void setRSA_PRIVATE(String RSA_PRIVATE) {
		this.RSA_PRIVATE = RSA_PRIVATE;
	}

	public String getRSA_PUBLIC() {
		return RSA_PUBLIC;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * True when the order has no platform order id; the pay flow then makes its transId from the
	 * purchase time and the user id.
	 */
	public boolean isNoPlatformOrder() {
		return noPlatformOrder;
	}

	public void setNoPlatformOrder(boolean noPlatformOrder) {
		this.noPlatformOrder = noPlatformOrder;
	}
}
