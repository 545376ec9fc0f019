/*
 * Holds one linked third-party account, filled by Gson from server JSON whose keys must match
 * these field names exactly; toString prints all five fields.
 */
package com.jaltevia.user.util;

import com.google.gson.Gson;

public class ThirdAccount {
    String thirdAccountName;
    String thirdAccountType;
    String thirdUid;
    String userId;
    String appId;

    public static ThirdAccount Create(String json) {
        Gson gson = new Gson();
        ThirdAccount account = gson.fromJson(json, ThirdAccount.class);
        return account;
    }

    @Override
    public String toString() {
        return String.format("{thirdAccountName = %s, thirdAccountType = %s, thirdUid = %s, userId = %s, appId = %s}",
                thirdAccountName, thirdAccountType, thirdUid, userId, appId);
    }
}
