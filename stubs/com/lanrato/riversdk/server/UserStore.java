// Part of the River server stand-in (see RiverServer): the users it makes, one per device (guest)
// or per third-party account, kept in memory while the server runs.
package com.lanrato.riversdk.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserStore {

    public static class User {
        public final String uid;
        /** The account the user was made for: the device id of a guest, else the platform's id. */
        public final String loginAccount;
        /** The login type the user was made with (a UserType name). */
        public final String originUserType;
        /** Seconds since the epoch. */
        public final long registerTime;
        /** Third-party accounts bound to this user: platform name to account id. */
        public final Map<String, String> bindings = new HashMap<>();
        /** The token of the user's latest login. */
        public volatile String token;

        User(String uid, String loginAccount, String originUserType) {
            this.uid = uid;
            this.loginAccount = loginAccount;
            this.originUserType = originUserType;
            this.registerTime = System.currentTimeMillis() / 1000;
            this.token = newToken();
        }

        /** Gives the user a new login token and returns it. */
        public String newToken() {
            token = UUID.randomUUID().toString().replace("-", "");
            return token;
        }
    }

    private final Map<String, User> byKey = new HashMap<>();
    private final Map<String, User> byUid = new HashMap<>();
    private long nextUid = 100001;

    /** The guest user of the device, made on first use (platform "device"). */
    public synchronized User byDevice(String deviceId) {
        return get("device:" + deviceId, deviceId, "ANYNOMOUS_TYPE");
    }

    /** The user of a platform's account (e.g. "facebook", id), made on first use. */
    public synchronized User byAccount(String platform, String accountId, String userType) {
        return get(platform + ":" + accountId, accountId, userType);
    }

    /** A user already made, or null. */
    public synchronized User byUid(String uid) {
        return byUid.get(uid);
    }

    /** Binds a platform's account to the user, so byAccount finds the user for it. */
    public synchronized void bind(User user, String platform, String accountId) {
        user.bindings.put(platform, accountId);
        byKey.put(platform + ":" + accountId, user);
    }

    /** True when a user is already made or bound for the platform's account ("device" for guests). */
    public synchronized boolean known(String platform, String accountId) {
        return byKey.containsKey(platform + ":" + accountId);
    }

    private User get(String key, String account, String userType) {
        User user = byKey.get(key);
        if (user == null) {
            user = new User(String.valueOf(nextUid++), account, userType);
            byKey.put(key, user);
            byUid.put(user.uid, user);
        }
        return user;
    }
}
