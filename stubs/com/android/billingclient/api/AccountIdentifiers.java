// Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient.api): the obfuscated account and profile ids a purchase was made with.
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    @Override
    public String toString() {
        return "AccountIdentifiers{account=" + obfuscatedAccountId + ", profile=" + obfuscatedProfileId + "}";
    }
}
