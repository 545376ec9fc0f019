package com.lanrato.riversdk.core.login.model;

/**
 * The kinds of account a player logs in with. The saved form of a type is its name.
 */
public enum UserType {
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    NORMAL_TYPE,
    MIGRATE_CODE,
    NULL_TYPE;

    /**
     * A null or unknown name gives NULL_TYPE.
     */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
