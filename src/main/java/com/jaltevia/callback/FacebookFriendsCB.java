/*
 * Friend-list callback; each entry is an immutable FacebookFriendsBean, so the caller reads it as
 * delivered and cannot change it.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.FacebookFriendsBean;

import java.util.List;

/**
 * Success carries the friend list, possibly empty; failure carries code and message.
 */
public interface FacebookFriendsCB {
	void onSuccess(List<FacebookFriendsBean> friends);
	void onFailed(int code, String message);
}
