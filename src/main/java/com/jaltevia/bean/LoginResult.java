/*
 * Stores the outcome of a login: user id, token, channel, linked Facebook and Google accounts with
 * their nicknames, region, signing values and extra info. The nested LoginResultCopy is one shared
 * instance. It mirrors the user id, token, channel id and channel action, plus the extra info from
 * each instance's first setExtInfo call, so other code can read them without holding this object.
 * Setters for those fields write to both places; the other setters update only this object.
 */
package com.jaltevia.bean;

import com.jaltevia.core.GameHelp;
import com.jaltevia.log.LogFactory;

public class LoginResult {

	private String extInfo = "";
	/**
	 * Shared holder, created once when the class loads and reached through getLoginResultInstance.
	 * Its bind flags are not written by LoginResult's setters.
	 */
	public static class LoginResultCopy {
		private String extInfo = "";
		private boolean hasBindFacebook = false;
		private boolean hasBindGoogle = false;
		private String token = "";
		private String userId = "";
		private String channelId = "";
		private String channelAction = "";
		private static final LoginResultCopy instance = new LoginResultCopy();

		public static LoginResultCopy getLoginResultInstance() {
			return instance;
		}

		public String getChannelAction() {
			return channelAction;
		}

		public String getChannelId() {
			return channelId;
		}

		public String getExtInfo() {
			return this.extInfo;
		}

		public String getToken() {
			return token;
		}

		public String getUserId() {
			return userId;
		}

		public boolean isHasBindFacebook() {
			return hasBindFacebook;
		}

		public boolean isHasBindGoogle() {
			return hasBindGoogle;
		}

		public void setChannelAction(String channelAction) {
			this.channelAction = channelAction;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		/**
		 * Stores the value unchanged. The suffix is added by LoginResult.setExtInfo before it
		 * calls here.
		 */
		public void setExtInfo(String realInfo) {
			try {
			    this.extInfo = realInfo;
			} catch (Exception e) {
				LogFactory.getLogger().error("occur exception: " + e);
			}
		}

		public void setHasBindFacebook(boolean hasBindFacebook) {
			this.hasBindFacebook = hasBindFacebook;
		}

		public void setHasBindGoogle(boolean hasBindGoogle) {
			this.hasBindGoogle = hasBindGoogle;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

	}

	private boolean hasBindFacebook = false;
	private boolean hasBindGoogle = false;
	private String token = "";
	private String userId = "";
	private String channelId = "";
	private String channelAction = "";
	private String region = "";
	private String facebookNickName = "";
	private String googleNickName = "";
	/**
	 * True until the first setExtInfo on this instance succeeds. It controls the one-time suffix
	 * and the mirroring into the shared copy.
	 */
	private boolean isFristIn = true;
	private String ptUserId = "";
	private String timestamp = "";
	private String sign = "";

	public String getPtUserId() {
		return ptUserId;
	}

	public void setPtUserId(String ptUserId) {
		this.ptUserId = ptUserId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getChannelAction() {
		return channelAction;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public String getFacebookNickName() {
		return facebookNickName;
	}

	public String getGoogleNickName() {
		return googleNickName;
	}

	public String getRegion() {
		return region;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isHasBindFacebook() {
		return hasBindFacebook;
	}

	public boolean isHasBindGoogle() {
		return hasBindGoogle;
	}

	public void setChannelAction(String channelAction) {
		this.channelAction = channelAction;
		// Mirrored into the shared copy, so readers of LoginResultCopy see the latest value.
		LoginResultCopy.getLoginResultInstance().setChannelAction(channelAction);
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
		LoginResultCopy.getLoginResultInstance().setChannelId(channelId);
	}

	/**
	 * 首次设置时，在原始extInfo后追加设备码及两个默认值0
	 */
	public void setExtInfo(String realInfo) {
		try {
			// Example: a first call with "abc" stores "abc_#" + device code + "_#0_#0", both here
			// and in the shared copy. Later calls store the value unchanged and leave the copy as
			// it was.
			if (isFristIn) {
				realInfo = realInfo + "_#" + GameHelp.getDeviceCode() + "_#0" + "_#0";
				LoginResultCopy.getLoginResultInstance().setExtInfo(realInfo);
				isFristIn = false;
			}
			this.extInfo = realInfo;
		} catch (Exception e) {
			// If building the suffix throws, the error is logged, extInfo keeps its old value and
			// isFristIn stays true. The next call then tries the suffix again.
			LogFactory.getLogger().error("occur exception: " + e);
		}
	}

	public void setFacebookNickName(String facebookNickName) {
		this.facebookNickName = facebookNickName;
	}

	public void setGoogleNickName(String googleNickName) {
		this.googleNickName = googleNickName;
	}

	public void setHasBindFacebook(boolean hasBindFacebook) {
		this.hasBindFacebook = hasBindFacebook;
	}

	public void setHasBindGoogle(boolean hasBindGoogle) {
		this.hasBindGoogle = hasBindGoogle;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setToken(String token) {
		this.token = token;
		LoginResultCopy.getLoginResultInstance().setToken(token);
	}

	public void setUserId(String userId) {
		this.userId = userId;
		LoginResultCopy.getLoginResultInstance().setUserId(userId);
	}

}
