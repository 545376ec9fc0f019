/*
 * Builds the profile string attached to a payment, capped at 64 characters. It is taken from a
 * UserOrder either as the role id alone or as cpOrderId#sdkId, depending on KarmaSDK's
 * real-profile flag. The static builder keeps the last order set on it, so setUserOrder should
 * precede each build.
 */
package com.jaltevia.user.pay.util;

import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

/**
 * 支付中使用的组合profile信息
 */
public class CompoundObfuscateProfile {
    private final static ILogger logger = LogFactory.getLogger();
    public static Builder builder = new Builder();

    /**
     * Only the fields of the branch taken are filled; the others stay null.
     */
    private String sdkId;
    private String cpOrderId;
    private String roleId;

    private String compoundedValue;

    public String getCompoundedValue() {
	return compoundedValue;
    }

    public static class Builder {
	private UserOrder mUserOrder;

	public Builder setUserOrder(UserOrder userOrder) {
	    this.mUserOrder = userOrder;
	    return this;
	}

	public CompoundObfuscateProfile build() {

	    CompoundObfuscateProfile profile = new CompoundObfuscateProfile();

	    // With the real profile flag set, only the role id is used; a missing order or role id gives
	    // "". Otherwise cpOrderId#sdkId is used, and string concatenation turns a null part (or a
	    // missing order's) into "null".
	    if (KarmaSDK.getInstance().getGPRealProfile()) {
		profile.roleId = mUserOrder == null || mUserOrder.getRoleId() == null ? "" : mUserOrder.getRoleId();
		profile.compoundedValue = profile.roleId;
		logger.debug("use real profile, roleId: %s", profile.roleId);
	    } else {
		profile.cpOrderId = mUserOrder == null ? null : mUserOrder.getCpOrderId();
		profile.sdkId = mUserOrder == null ? null : mUserOrder.getSdkId();
		profile.compoundedValue = profile.cpOrderId + "#" + profile.sdkId;
	    }

	    // 长度不能超过64
	    if (profile.compoundedValue.length() > 64) {
		// For example, an 80-character cpOrderId#sdkId keeps only its first 63 characters, which
		// can cut into the sdkId part.
		logger.error("compounded obfuscated profile id: %s, length (%s) exceeded 64 will use the first 64 character."
			, profile.compoundedValue, profile.compoundedValue.length());

		// 只取前63个字符
		profile.compoundedValue = profile.compoundedValue.substring(0, 63);
		logger.warn("after split, compounded obfuscated profile is: %s, length %s"
			, profile.compoundedValue, profile.compoundedValue.length());
	    } else {
		logger.debug("compounded obfuscated profile id: %s, length: %s", profile.compoundedValue, profile.compoundedValue.length());
	    }

	    return profile;
	}
    }
}
