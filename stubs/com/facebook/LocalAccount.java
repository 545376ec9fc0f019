// Part of the Facebook stand-in (no counterpart in the SDK): the one local Facebook account, whose id
// and name are the keys facebook.id and facebook.name, read from the SharedPreferences file
// "stub_accounts" when it holds them, else from stubs/stub_accounts.properties. Login and the
// Graph stand-in both answer from it.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class LocalAccount {
    private static final String PREFS = "stub_accounts";
    private static final String ASSET = "stub_accounts.properties";

    private LocalAccount() {
    }

    /** {id, name} of the local account, or null when either is unset or there is no context. */
    public static String[] read(Context context) {
        if (context == null) {
            return null;
        }
        String id = readSetting(context, "facebook.id");
        String name = readSetting(context, "facebook.name");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return null;
        }
        return new String[]{id, name};
    }

    private static String readSetting(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getString(key, "").trim();
        }
        Properties props = new Properties();
        try (InputStream in = LocalAccount.class.getClassLoader().getResourceAsStream(ASSET)) {
            props.load(in);
        } catch (IOException e) {
            return "";
        }
        return props.getProperty(key, "").trim();
    }
}
