/*
 * Reads and writes one token string through the GameUtils SP helpers under the key
 * Params.CONSTVALUE[12], logging each write.
 */
package com.jaltevia.storage;

import android.content.Context;

import com.jaltevia.core.GameUtils;
import com.jaltevia.core.Params;
import com.jaltevia.log.LogFactory;

public class TokenStorage {

    public static String get(Context context) {
        return GameUtils.getValuefromSP(context, Params.CONSTVALUE[12]);
    }

    public static void put(Context context, String token) {
        LogFactory.getLogger().debug("setup token");
        GameUtils.setValueForSP(context, Params.CONSTVALUE[12], token);
    }
}
