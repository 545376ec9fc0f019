/*
 * True only for the two types it names; every other type, and null, gives false.
 */
package com.lanrato.riversdk.platform;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * Which login types sign in through a third platform's SDK.
 */
public class PlatformUtils {

    public static boolean isThirdPlatLogin(UserType userType) {
        return userType == UserType.FACEBOOK_TYPE || userType == UserType.GOOGLE_TYPE;
    }
}
