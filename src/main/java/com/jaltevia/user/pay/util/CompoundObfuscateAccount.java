package com.jaltevia.user.pay.util;

import com.jaltevia.bean.UserOrder;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import org.json.JSONObject;

/**
 * 支付中使用的组合账号信息
 */
public class CompoundObfuscateAccount {
    private final static ILogger logger = LogFactory.getLogger();

    public static Builder builder = new Builder();
    public static Parser parser = new Parser();

    private String userId;
    private String serverId;

    /**
     * Set only by Builder; Parser leaves it null.
     */
    private String compoundedValue;

    public String getUserId() {
	return userId;
    }

    public String getCompoundedValue() {
	return compoundedValue;
    }

    public static class Builder {
	private UserOrder mUserOrder;

	public Builder setUserOrder(UserOrder userOrder) {
	    this.mUserOrder = userOrder;
	    return this;
	}

	public CompoundObfuscateAccount build() {

	    CompoundObfuscateAccount account = new CompoundObfuscateAccount();

	    // A missing order or id becomes an empty string, so the concatenation below never yields
	    // "null".
	    if (this.mUserOrder == null || this.mUserOrder.getUserId() == null) {
		account.userId = "";
	    } else {
		account.userId = mUserOrder.getUserId();
	    }
	    if (this.mUserOrder == null || this.mUserOrder.getServerId() == null) {
		account.serverId = "";
	    } else {
		account.serverId = mUserOrder.getServerId();
	    }

	    String srvid = account.serverId;
	    String prodid = extractProductSn();
	    String roleid = extractRoleId();
	    // Example: userId u1, serverId s2 and markMsg {"productSn":"p3","roleId":"r4"} give
	    // u1#s2#p3#r4. Without a server id or a product code the value is just u1, and a role id
	    // on its own is dropped.
	    if (notEmptyString(srvid) && notEmptyString(prodid)) {

		// 格式: userId#serverId#productSn
		account.compoundedValue = account.userId + "#" + srvid + "#" + prodid;
		// 如果包含role id加上role id
		if(notEmptyString(roleid)) {
		    account.compoundedValue += ("#" + roleid);
		}
		
	    } else {
		account.compoundedValue = account.userId;
	    }
	    
	    // 长度不能超过64
	    if(account.compoundedValue.length() > 64) {
		// A 70-character value is cut to its first 63 characters, while a value of exactly 64
		// characters is kept as it is.
		logger.error("compounded obfuscated account id: %s, length (%s) exceeded 64 will use the first 64 character."
			, account.compoundedValue, account.compoundedValue.length());
		// 只取前63个字符
		account.compoundedValue = account.compoundedValue.substring(0,63);
		logger.warn("after split, compounded obfuscated account is: %s, length %s"
			, account.compoundedValue, account.compoundedValue.length());
	    }
	    else {
		logger.debug("compounded obfuscated account id: %s, length: %s", account.compoundedValue, account.compoundedValue.length());
	    }

	    return account;
	}

	private Boolean notEmptyString(String val) {
	    return val != null && !val.isEmpty();
	}

	private String extractProductSn() {
	    return extractValueFromMarkMsg("productSn");
	}

	private String extractRoleId() {
	    return extractValueFromMarkMsg("roleId");
	}

	/**
	 * Returns "" for a missing order, an empty mark message, an absent key, an empty value or
	 * unparsable JSON, so callers only test for emptiness.
	 */
	private String extractValueFromMarkMsg(String key) {
	    if (this.mUserOrder == null || key == null)
		return "";
	    String markMsg = mUserOrder.getMarkMsg();
	    if (markMsg == null || markMsg.isEmpty())
		return "";

	    try {
		JSONObject jobj = new JSONObject(markMsg);
		if (!jobj.has(key)) {
		    return "";
		}

		String val = jobj.getString(key);
		if (val == null || val.isEmpty())
		    return "";
		return val;
	    } catch (Exception e) {
		logger.error("extract %s from markMsg occur exception: %s",key, e);
		return "";
	    }

	}
    }

    public static class Parser {
	private String obfuscatedAccountId;

	public Parser setObfuscatedAccountId(String obfuscatedAccountId) {
	    this.obfuscatedAccountId = obfuscatedAccountId;
	    return this;
	}

	public CompoundObfuscateAccount parse() {

	    CompoundObfuscateAccount account = new CompoundObfuscateAccount();
	    try {
		// A null input returns an account whose fields are all null.
		if (obfuscatedAccountId != null) {
		    logger.debug("start parse obfuscatedAccountId: %s", obfuscatedAccountId);

		    // '#' is swapped for a marker text that has no regex metacharacters, and the string is
		    // split on it; split drops trailing empty pieces, so "u1#s2#" yields two pieces.
		    String decode = obfuscatedAccountId.replace("#", "HisokaIsABigGod");
		    String[] pieces = decode.split("HisokaIsABigGod");

		    // Three or more pieces, as in u1#s2#p3, give userId u1 and serverId s2; fewer pieces
		    // leave the whole input as userId and serverId null.
		    if (pieces.length >= 3) {
			account.userId = pieces[0];
			account.serverId = pieces[1];
			logger.debug("after parse obfuscatedAccountId, userId: %s, serverId: %s", account.userId, account.serverId);
		    } else {
			account.userId = this.obfuscatedAccountId;
			logger.warn("after parse obfuscatedAccountId, userId: %s, no serverId.", account.userId);
		    }
		}
	    } catch (Exception e) {
		account.userId = "";
		account.serverId = "";
		logger.error("occur exception: " + e);
	    }
	    return account;
	}
    }
}
