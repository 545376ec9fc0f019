/*
 * Packs app, channel and device details into a JSON object, gzips its UTF-8 text and
 * Base64-encodes the result. DefaultHeaderProvider sends this string as the X-PT-BASE header
 * value.
 */
package com.jaltevia.network;

import android.content.Context;
import android.util.Base64;

import com.jaltevia.core.GZipUtil;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.Params;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHeader {

    /**
     * Throws JSONException when a put fails; DefaultHeaderProvider then falls back to an empty
     * string.
     */
    public static String buildBaseInfo(Context context) throws JSONException {
        JSONObject base = new JSONObject();

        base.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
        base.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
        base.put("bundleId", context.getPackageName());
        base.put("packageVersion", GameHelp.getVersionName(context, false));
        base.put(Params.CONSTVALUE[123], GameHelp.getOs());
        base.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
        base.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
        base.put("model", GameHelp.getModel(context));
        base.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
        base.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
        base.put("adId", GameHelp.getAdjustAdid(context));
        // idfa and idfv are always sent as empty strings.
        base.put("idfa", "");
        base.put("idfv", "");
        base.put("imsi", GameHelp.getImsi(context));
        base.put("sdkVersion", GameHelp.getSDKVersion());
        base.put("isSimulate", GameHelp.getIsSimulate());

        String baseInfo = base.toString();

        byte[] compress = GZipUtil.compress(baseInfo, "UTF-8");

        // Base64.DEFAULT wraps lines every 76 characters. Stripping CR and LF leaves a single
        // line, since a header value cannot contain line breaks.
        return Base64.encodeToString(compress, Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
    }
}
