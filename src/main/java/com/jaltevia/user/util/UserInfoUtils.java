/*
 * Runs five account requests against the user server on background threads: fetching user info,
 * refreshing tokens, changing the user name, getting a cp token and requesting a web URL. Each
 * entry method reads the current Activity from PluginManager, appends a path to
 * GameHelp.getUserUrl() and sends the request through a connectService method. It adds the device
 * code to the reply and passes the reply to its own handle...Response method, which calls a
 * success or fail callback on CallbackHisoka. The connectService methods reduce every outcome to a
 * two-field object from getCodeInfor: a transport code and a body string. Handlers require that
 * code to be 200, then parse the body and require the server's own status to be 200, so failures
 * at both levels reach the same fail callback with different codes.
 */
package com.jaltevia.user.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GZipUtil;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.MD5Util;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import static com.jaltevia.core.Params.CONSTVALUE;

/**
 * All members are static; the only fields are the shared logger and the content-type marker that
 * the connection builders compare against.
 */
public class UserInfoUtils {
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Callers pass this as sContentType and the builders compare by equals; a match sends the
     * plain "application/json" header, not this string with its charset part.
     */
    private static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    /**
     * Returns at once; the result arrives only through handleVerseUserInfoResponse on the worker
     * thread, never on the caller's thread. idToken becomes the Authorization header of a GET.
     */
    public static void getVerseUserInfo(final String idToken) {
        logger.debug("获取用户信息");
        new Thread() {
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    // Without an Activity there is no Context for the metadata header, so no
                    // request is made and the handler's null branch reports 400 with
                    // CONSTVALUE[24].
                    if (activity == null) {
                        handleVerseUserInfoResponse(null);
                        return;
                    }

                    String url = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/info";
                    String deviceCode = GameHelp.getDeviceCode();
                    // connectServiceByVerse ends every path in getCodeInfor, so result here is a
                    // two-field object even when the network fails.
                    JSONObject result = connectServiceByVerse(url, idToken, activity);
                    if (result != null) {
                        result.put(CONSTVALUE[13], deviceCode);
                    }
                    logger.debug(result.toString());
                    handleVerseUserInfoResponse(result);
                } catch (JSONException e) {
                    handleVerseUserInfoResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * There are two levels of status. code is the HTTP status set by getCodeInfor. statusCode is the
     * server's own code inside the body, under CONSTVALUE[213]. Success needs both to be 200, and
     * then the CONSTVALUE[157] payload is passed on as a string.
     */
    public static void handleVerseUserInfoResponse(JSONObject result) {
        if (result != null) {
            int code = result.optInt(CONSTVALUE[26]);
            // data holds the raw body until the payload reassignment below, which comes after
            // parsing, so the catch branch still reports the raw body text.
            String data = result.optString(CONSTVALUE[27]);
            if (code == 200) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    // optInt defaults to 0, so a JSON body without the status key fails instead of
                    // throwing; a body of {"x":1} gives verseGetUserInfoFail(0, "").
                    int statusCode = jsonData.optInt(CONSTVALUE[213], 0);
                    String message = jsonData.optString(CONSTVALUE[214], "");
                    data = jsonData.optString(CONSTVALUE[157], "");
                    if (statusCode == 200) {
                        CallbackHisoka.getInstance().verseGetUserInfoSucc(data);
                    } else {
                        CallbackHisoka.getInstance().verseGetUserInfoFail(statusCode, message);
                    }
                } catch (JSONException e) {
                    // Reached only when new JSONObject(data) rejects a 200 body, since the opt
                    // calls do not throw; the HTTP code 200 and the raw text are reported.
                    CallbackHisoka.getInstance().verseGetUserInfoFail(code, data);
                    logger.error("occur exception: " + e);
                }
            } else {
                // A non-200 code means the transport step failed, and data is the text
                // getCodeInfor stored: CONSTVALUE[243], [244], [245], [23] or an exception string.
                CallbackHisoka.getInstance().verseGetUserInfoFail(code, data);
            }
        } else {
            CallbackHisoka.getInstance().verseGetUserInfoFail(400, CONSTVALUE[24]);
        }
    }

/**
 * Uses the same two-level check as the user info handler, but on success it parses the payload a
 * second time and stores its token fields before deciding the outcome. Every path ends in exactly
 * one verseLoginSuccess or verseLoginFail call.
 */
public static void handleRefreshTokenResponse(JSONObject result) {
        if (result != null) {
            int code = result.optInt(CONSTVALUE[26]);
            String data = result.optString(CONSTVALUE[27]);
            if (code == 200) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int statusCode = jsonData.optInt(CONSTVALUE[213], 0);
                    String message = jsonData.optString(CONSTVALUE[214], "");
                    String payload = jsonData.optString(CONSTVALUE[157], "");
                    if (statusCode == 200) {
                        // The payload itself must be a JSON object; if it is not, the catch
                        // reports verseLoginFail(200, data), and data is still the raw outer body
                        // because the payload was kept in its own variable.
                        jsonData = new JSONObject(payload);
                        String token = jsonData.optString("token", "");
                        String refreshToken = jsonData.optString("refreshToken", "");
                        String tokenHead = jsonData.optString("tokenHead", "");
                        String expiresIn = jsonData.optString("expiresIn", "");
                        String cpToken = jsonData.optString("cpToken", "");
                        // Each preference is written as a single string made of the key, the
                        // CONSTVALUE[4] separator and the value; an absent field is written with
                        // an empty value.
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "cpToken" + CONSTVALUE[4] + cpToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "token" + CONSTVALUE[4] + token);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "refreshToken" + CONSTVALUE[4] + refreshToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "tokenHead" + CONSTVALUE[4] + tokenHead);
                        // expiresIn is read with optString, so a numeric value is stored as text
                        // under the key "time".
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "time" + CONSTVALUE[4] + expiresIn);
                        // This storage write and the price-list call both run before the
                        // empty-token check, so they happen even when the login is then reported
                        // as failed.
                        TokenStorage.put(PluginManager.getInstance().getActivity(), token);
                        KarmaUtils.initGooglePriceList();
                        // A server success without a token still counts as a login failure,
                        // reported with statusCode (200) and the message.
                        if (token.equals("")) {
                            CallbackHisoka.getInstance().verseLoginFail(statusCode, message);
                            return;
                        } else {
                            CallbackHisoka.getInstance().verseLoginSuccess(payload);
                        }
                    } else if (statusCode == 401) {
                        CallbackHisoka.getInstance().verseLoginFail(statusCode, message);
                    } else {
                        CallbackHisoka.getInstance().verseLoginFail(statusCode, message);
                    }
                } catch (JSONException e) {
                    // A body or payload that is not a JSON object arrives here with the HTTP code
                    // and the raw outer body.
                    CallbackHisoka.getInstance().verseLoginFail(code, data);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verseLoginFail(code, data);
            }
        } else {
            CallbackHisoka.getInstance().verseLoginFail(400, CONSTVALUE[24]);
        }
    }

/**
 * POSTs {"freshToken": refreshToken, "cpToken": cpToken} with token in the Authorization header;
 * the body key is freshToken, and handleRefreshTokenResponse receives the reply on the worker
 * thread.
 */
public static void refreshToken(final String token, final String cpToken, final String refreshToken) {
        logger.debug("refresh token");
        new Thread() {
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity == null) {
                        handleRefreshTokenResponse(null);
                        return;
                    }

                    String url = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/refresh/token";
                    String deviceCode = GameHelp.getDeviceCode();
                    JSONObject body = new JSONObject();
                    body.put("freshToken", refreshToken);
                    body.put("cpToken", cpToken);
                    // connectServiceByRefreshToken is the shared POST path; setUserName sends its
                    // body through it as well.
                    JSONObject result = connectServiceByRefreshToken(url, token, body, activity);
                    if (result != null) {
                        result.put(CONSTVALUE[13], deviceCode);
                    }
                    logger.debug(result.toString());
                    handleRefreshTokenResponse(result);
                } catch (JSONException e) {
                    handleRefreshTokenResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 连接服务器
     *
     * @param strURL 目标地址
     * @param oriParams 请求体参数
     * @param context 当前使用的Context对象
     * @return JSONObject
     */
    public static JSONObject connectServiceByRefreshToken(String strURL, String token, Object oriParams, Context context) {
        // POST variant. Context fields go in X-PT-BASE, the token in Authorization and
        // oriParams.toString() is the body. Every path returns a getCodeInfor object, so the result
        // is never null.
        HttpURLConnection conn = null;
        String result;
        try {
            // These early returns sit inside try, so finally still runs, but conn is null and
            // nothing is disconnected.
            if (context == null) {
                return getCodeInfor(400, CONSTVALUE[243], strURL, "", "");
            }

            if (strURL == null) {
                return getCodeInfor(400, CONSTVALUE[244], null, "", "");
            }

            // A fresh metadata object is built on each call from the Context and GameHelp; idfa
            // and idfv are always sent empty.
            JSONObject param = new JSONObject();
            param.put(CONSTVALUE[31], GameHelp.getAppId(context));
            param.put(CONSTVALUE[36], GameHelp.getChannelId(context));
            param.put("bundleId", context.getPackageName());
            param.put("packageVersion", GameHelp.getVersionName(context, false));
            param.put(CONSTVALUE[123], GameHelp.getOs());
            param.put(CONSTVALUE[107], GameHelp.getOsVersion(context));
            param.put(CONSTVALUE[67], GameHelp.getLanguage());
            param.put("model", GameHelp.getModel(context));
            param.put(CONSTVALUE[122], GameHelp.getNetWork(context));
            param.put(CONSTVALUE[45], GameHelp.getDeviceCode());
            param.put("adId", GameHelp.getAdjustAdid(context));
            param.put("idfa", "");  //IOS special
            param.put("idfv", "");  //IOS special
            param.put("imsi", GameHelp.getImsi(context));
            param.put("sdkVersion", GameHelp.getSDKVersion());
            param.put("isSimulate", GameHelp.getIsSimulate());
            /**上传数据*/
            String postReqParams = Base64.encodeToString(GZipUtil.compress(param.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");

            // The line above gzips the metadata JSON, Base64-encodes it and strips line breaks,
            // because Base64.DEFAULT wraps its output and a header value must be a single line.
            // Only the "https:" prefix picks the builder, and both builders set the same headers.
            // A builder that returns null makes conn.connect() throw, and the catch turns that
            // into 400 with the exception text.
            if (strURL.startsWith("https:")) {
                conn = getVerseHttpsClient(strURL, "POST", postReqParams, token, CONTENT_TYPE_JSON);
            } else {
                conn = getVerseHttpClient(strURL, "POST", postReqParams, token, CONTENT_TYPE_JSON);
            }
            // Every header was set in the builder; request properties cannot change once the
            // connection is made, so the builder must finish before this call.
            conn.connect(); // 连接，开始发起http请求

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            logger.debug("接口上传结果：" + oriParams.toString());
            // 将参数数据写入到输出流中
            out.write(oriParams.toString().getBytes("UTF-8"));
            // Closing the stream ends the body; getResponseCode below then waits for the reply, up
            // to the 60-second read timeout set in the builder.
            out.flush(); // flush，关闭写入的流
            out.close();

            int respCode = conn.getResponseCode();
            // 读取返回
            if (respCode == HttpURLConnection.HTTP_OK) {
                // The body is copied in chunks of at most 1024 bytes until read returns -1; a
                // 2,500-byte reply needs at least three reads, for example 1024, 1024 and 452
                // bytes.
                InputStream is = conn.getInputStream();
                BufferedInputStream bs = new BufferedInputStream(is);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = bs.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                is.close();
                bs.close();

                // 接口返回结果
                result = outStream.toString();
                // outStream.toString() decodes the bytes with the platform default charset.
                logger.debug("接口返回结果：" + result);

                return getCodeInfor(HttpURLConnection.HTTP_OK, result, strURL, "", "");
            } else {
                // Any status other than 200, including other 2xx codes, discards the body; a 204
                // reaches the handler as code 204 with CONSTVALUE[245] and is reported as a
                // failure.
                result = CONSTVALUE[245];
                return getCodeInfor(respCode, result, strURL, "", "");
            }
        } catch (Exception e) {
            String exception = e.toString();
            // Timeouts are matched on the exception text, not its type:
            // java.net.SocketTimeoutException contains the substring and maps to 408, and anything
            // else maps to 400 with the exception's text.
            if (exception.contains("TimeoutException")) {
                result = CONSTVALUE[23];
                return getCodeInfor(HttpURLConnection.HTTP_CLIENT_TIMEOUT, result, strURL, "", "");
            } else {
                result = exception;
                return getCodeInfor(HttpURLConnection.HTTP_BAD_REQUEST, result, strURL, "", "");
            }
        } finally {
            // Runs on every path once a connection was built, including after a failed response
            // read, so the socket is released before the result goes back.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, occur exception: %s", strURL, e);
                }
            }
        }
    }

    /**
     * 连接服务器
     *
     * @param strURL 目标地址
     * @param token Authorization请求头
     * @param context 当前使用的Context对象
     * @return JSONObject
     */
    public static JSONObject connectServiceByVerse(String strURL, String token, Context context) {
        // Works like the POST path, but sends GET and writes no body; the token and the Base64
        // metadata travel only in headers.
        HttpURLConnection conn = null;
        String result;
        try {
            if (context == null) {
                return getCodeInfor(400, CONSTVALUE[243], strURL, "", "");
            }

            if (strURL == null) {
                return getCodeInfor(400, CONSTVALUE[244], null, "", "");
            }

            JSONObject param = new JSONObject();
            param.put(CONSTVALUE[31], GameHelp.getAppId(context));
            param.put(CONSTVALUE[36], GameHelp.getChannelId(context));
            param.put("bundleId", context.getPackageName());
            param.put("packageVersion", GameHelp.getVersionName(context, false));
            param.put(CONSTVALUE[123], GameHelp.getOs());
            param.put(CONSTVALUE[107], GameHelp.getOsVersion(context));
            param.put(CONSTVALUE[67], GameHelp.getLanguage());
            param.put("model", GameHelp.getModel(context));
            param.put(CONSTVALUE[122], GameHelp.getNetWork(context));
            param.put(CONSTVALUE[45], GameHelp.getDeviceCode());
            param.put("adId", GameHelp.getAdjustAdid(context));
            param.put("idfa", "");  //IOS special
            param.put("idfv", "");  //IOS special
            param.put("imsi", GameHelp.getImsi(context));
            param.put("sdkVersion", GameHelp.getSDKVersion());
            param.put("isSimulate", GameHelp.getIsSimulate());
            /**上传数据*/
            String postReqParams = Base64.encodeToString(GZipUtil.compress(param.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");

            if (strURL.startsWith("https:")) {
                // For GET the builder turns output off, so the response is read straight after
                // connect with nothing written.
                conn = getVerseHttpsClient(strURL, "GET", postReqParams, token, CONTENT_TYPE_JSON);
            } else {
                conn = getVerseHttpClient(strURL, "GET", postReqParams, token, CONTENT_TYPE_JSON);
            }
            conn.connect(); // 连接，开始发起http请求

            // From here on, reading, status mapping, timeout detection and disconnect work exactly
            // as in connectServiceByRefreshToken.
            int respCode = conn.getResponseCode();
            // 读取返回
            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedInputStream bs = new BufferedInputStream(is);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = bs.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                is.close();
                bs.close();

                // 接口返回结果
                result = outStream.toString();
                logger.debug("接口返回结果：" + result);

                return getCodeInfor(HttpURLConnection.HTTP_OK, result, strURL, "", "");
            } else {
                result = CONSTVALUE[245];
                return getCodeInfor(respCode, result, strURL, "", "");
            }
        } catch (Exception e) {
            String exception = e.toString();
            if (exception.contains("TimeoutException")) {
                result = CONSTVALUE[23];
                return getCodeInfor(HttpURLConnection.HTTP_CLIENT_TIMEOUT, result, strURL, "", "");
            } else {
                result = exception;
                return getCodeInfor(HttpURLConnection.HTTP_BAD_REQUEST, result, strURL, "", "");
            }
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, occur exception: %s", strURL, e);
                }
            }
        }
    }

    /**
     * 封装返回结果
     *
     * @param respCode
     * @param result
     * @param url
     * @param channelCode
     * @param oriParams
     * @return JSONObject
     */
    public static JSONObject getCodeInfor(int respCode, String result, String url, String channelCode, String oriParams) {
        // Builds the object every handler reads: the code under CONSTVALUE[26] and the text under
        // CONSTVALUE[27]. Each call in this class passes empty strings for channelCode and
        // oriParams, so they appear blank in the log line.
        JSONObject retJson = new JSONObject();
        try {
            // If result is null, org.json's put removes the key instead of storing it, and the
            // handlers' optString then reads an empty string.
            retJson.put(CONSTVALUE[26], respCode);
            retJson.put(CONSTVALUE[27], result);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        logger.debug("url:" + url + ",oriParams:" + oriParams + ",respCode:" + respCode + ",result:" + result);
        return retJson;
    }

    /**
     * @param sUrl
     * @param sRequestMethod
     * @param strData
     * @param sContentType
     * @return
     */
    public static HttpURLConnection getVerseHttpClient(String sUrl, String sRequestMethod, String strData, String token, String sContentType) {
        // Opens the connection but does not connect, so the caller must call connect() after this
        // returns. Any failure, such as a malformed URL, is logged and gives null.
        try {
            URL url = new URL(sUrl);
            HttpURLConnection urlC = (HttpURLConnection) url.openConnection();

            urlC.setConnectTimeout(60 * 1000); // 60秒
            urlC.setReadTimeout(60 * 1000); // 60秒
            urlC.setRequestMethod(sRequestMethod);
            urlC.setDoInput(true);
            // Only the exact string "POST" turns on output; "GET" and any other method leave it
            // off.
            if (sRequestMethod.equals("POST")) {
                urlC.setDoOutput(true);
            } else {
                urlC.setDoOutput(false);
            }
            urlC.setUseCaches(false);
            urlC.setInstanceFollowRedirects(true);

            if (sContentType.equals(CONTENT_TYPE_JSON)) {
                urlC.setRequestProperty("Content-Type", "application/json");
            }

            // One timestamp feeds both X-PT-TS and the signature, so the two headers always carry
            // the same value.
            String timestamp = System.currentTimeMillis() + "";
            logger.debug("调用接口：" + sUrl);
            urlC.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            // The token is sent as given; no scheme prefix is added here.
            urlC.setRequestProperty("Authorization", token);
            urlC.setRequestProperty("X-PT-BASE", strData);
            urlC.setRequestProperty("X-PT-TS", timestamp);
            // The signature is the MD5 hex of base, timestamp and GameHelp.getUserKey() joined by
            // underscores; a base of "abc" and a timestamp of 1000 hash the text "abc_1000_"
            // followed by the key.
            urlC.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", strData, timestamp, GameHelp.getUserKey())));

            return urlC;
        } catch (Exception e) {
            logger.error("occur exception: " + e);

            return null;
        }
    }

    /**
     * @param sUrl
     * @param sRequestMethod
     * @param strData
     * @param sContentType
     * @return
     */
    public static HttpsURLConnection getVerseHttpsClient(String sUrl, String sRequestMethod, String strData, String token, String sContentType) {
        try {
            URL url = new URL(sUrl);
            // The cast holds only for https URLs; connectService calls this builder only when the
            // URL starts with "https:", and any ClassCastException is caught and gives null.
            HttpsURLConnection urlC = (HttpsURLConnection) url.openConnection();

            // Apart from the connection type, this builder sets the same timeouts, flags and
            // headers as the HTTP builder with a token, in the same way.
            urlC.setConnectTimeout(60 * 1000); // 60秒
            urlC.setReadTimeout(60 * 1000); // 60秒
            urlC.setRequestMethod(sRequestMethod);
            urlC.setDoInput(true);
            if (sRequestMethod.equals("POST")) {
                urlC.setDoOutput(true);
            } else {
                urlC.setDoOutput(false);
            }
            urlC.setUseCaches(false); // 禁用缓存
            urlC.setInstanceFollowRedirects(true); // 是否自动处理重定向
            // 设置协议类型
            if (sContentType.equals(CONTENT_TYPE_JSON)) {
                urlC.setRequestProperty("Content-Type", "application/json");
            }

            logger.debug("调用接口：" + sUrl);

            String timestamp = System.currentTimeMillis() + "";
            urlC.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            urlC.setRequestProperty("Authorization", token);
            urlC.setRequestProperty("X-PT-BASE", strData);
            urlC.setRequestProperty("X-PT-TS", timestamp);
            urlC.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", strData, timestamp, GameHelp.getUserKey())));

            return urlC;
        } catch (Exception e) {
            logger.error("occur exception: " + e);

            return null;
        }
    }

    /**
     * @param sUrl
     * @param sRequestMethod
     * @param strData
     * @param sContentType
     * @return
     */
    public static HttpURLConnection getVerseHttpClient(String sUrl, String sRequestMethod, String strData, String sContentType) {
        // Differs from the five-argument HTTP builder only in sending no Authorization header; the
        // signature is computed the same way.
        try {
            URL url = new URL(sUrl);
            HttpURLConnection urlC = (HttpURLConnection) url.openConnection();

            urlC.setConnectTimeout(60 * 1000); // 60秒
            urlC.setReadTimeout(60 * 1000); // 60秒
            urlC.setRequestMethod(sRequestMethod);
            urlC.setDoInput(true);
            if (sRequestMethod.equals("POST")) {
                urlC.setDoOutput(true);
            } else {
                urlC.setDoOutput(false);
            }
            urlC.setUseCaches(false);
            urlC.setInstanceFollowRedirects(true);

            if (sContentType.equals(CONTENT_TYPE_JSON)) {
                urlC.setRequestProperty("Content-Type", "application/json");
            }

            String timestamp = System.currentTimeMillis() + "";
            logger.debug("调用接口：" + sUrl);
            urlC.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            urlC.setRequestProperty("X-PT-BASE", strData);
            urlC.setRequestProperty("X-PT-TS", timestamp);
            urlC.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", strData, timestamp, GameHelp.getUserKey())));

            return urlC;
        } catch (Exception e) {
            logger.error("occur exception: " + e);

            return null;
        }
    }

    /**
     * @param sUrl
     * @param sRequestMethod
     * @param strData
     * @param sContentType
     * @return
     */
    public static HttpsURLConnection getVerseHttpsClient(String sUrl, String sRequestMethod, String strData, String sContentType) {
        // The HTTPS twin of the four-argument builder: it sends no Authorization header, and a
        // non-https URL is caught as a failed cast and gives null.
        try {
            URL url = new URL(sUrl);
            HttpsURLConnection urlC = (HttpsURLConnection) url.openConnection();

            urlC.setConnectTimeout(60 * 1000); // 60秒
            urlC.setReadTimeout(60 * 1000); // 60秒
            urlC.setRequestMethod(sRequestMethod);
            urlC.setDoInput(true);
            if (sRequestMethod.equals("POST")) {
                urlC.setDoOutput(true);
            } else {
                urlC.setDoOutput(false);
            }
            urlC.setUseCaches(false); // 禁用缓存
            urlC.setInstanceFollowRedirects(true); // 是否自动处理重定向
            // 设置协议类型
            if (sContentType.equals(CONTENT_TYPE_JSON)) {
                urlC.setRequestProperty("Content-Type", "application/json");
            }

            logger.debug("调用接口：" + sUrl);

            String timestamp = System.currentTimeMillis() + "";
            urlC.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            urlC.setRequestProperty("X-PT-BASE", strData);
            urlC.setRequestProperty("X-PT-TS", timestamp);
            urlC.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", strData, timestamp, GameHelp.getUserKey())));

            return urlC;
        } catch (Exception e) {
            logger.error("occur exception: " + e);

            return null;
        }
    }

    /**
     * POSTs {"username": userName} through connectServiceByRefreshToken with token in the
     * Authorization header, and reports the result through handleVerseSetUserNameResponse on the
     * worker thread.
     */
    public static void setUserName(final String userName, final String token) {
        logger.debug("更新用户名称");
        new Thread() {
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    // A missing Activity is reported as verseSetUserNameFail(400, CONSTVALUE[24])
                    // without a request.
                    if (activity == null) {
                        handleVerseSetUserNameResponse(null);
                        return;
                    }

                    String url = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/info/update/username";
                    String deviceCode = GameHelp.getDeviceCode();
                    JSONObject body = new JSONObject();
                    body.put("username", userName);
                    JSONObject result = connectServiceByRefreshToken(url, token, body, activity);
                    if (result != null) {
                        result.put(CONSTVALUE[13], deviceCode);
                    }
                    logger.debug(result.toString());
                    handleVerseSetUserNameResponse(result);
                } catch (JSONException e) {
                    handleVerseSetUserNameResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * Uses the same two-level check as the user info handler; on success the payload string, which
     * is empty if the key is absent, goes to verseSetUserNameSuccess.
     */
    public static void handleVerseSetUserNameResponse(JSONObject result) {
        if (result != null) {
            int code = result.optInt(CONSTVALUE[26]);
            String data = result.optString(CONSTVALUE[27]);
            if (code == 200) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int statusCode = jsonData.optInt(CONSTVALUE[213], 0);
                    String message = jsonData.optString(CONSTVALUE[214], "");
                    data = jsonData.optString(CONSTVALUE[157], "");
                    if (statusCode == 200) {
                        CallbackHisoka.getInstance().verseSetUserNameSuccess(data);
                    } else {
                        CallbackHisoka.getInstance().verseSetUserNameFail(statusCode, message);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().verseSetUserNameFail(code, data);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verseSetUserNameFail(code, data);
            }
        } else {
            CallbackHisoka.getInstance().verseSetUserNameFail(400, CONSTVALUE[24]);
        }
    }

    /**
     * GETs the cp token endpoint with idToken in the Authorization header; unlike refreshToken,
     * nothing is stored, and the payload is only passed on.
     */
    public static void getCpToken(final String idToken) {
        logger.debug("get cp token");
        new Thread() {
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity == null) {
                        handleVerseGetCPTokenResponse(null);
                        return;
                    }

                    String url = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/cp/token";
                    String deviceCode = GameHelp.getDeviceCode();
                    JSONObject result = connectServiceByVerse(url, idToken, activity);
                    if (result != null) {
                        result.put(CONSTVALUE[13], deviceCode);
                    }
                    logger.debug(result.toString());
                    handleVerseGetCPTokenResponse(result);
                } catch (JSONException e) {
                    handleVerseGetCPTokenResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * Uses the same two-level check; a body that is not JSON reports the transport code 200 with
     * the raw body as the message.
     */
    public static void handleVerseGetCPTokenResponse(JSONObject result) {
        if (result != null) {
            int code = result.optInt(CONSTVALUE[26]);
            String data = result.optString(CONSTVALUE[27]);
            if (code == 200) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int statusCode = jsonData.optInt(CONSTVALUE[213], 0);
                    String message = jsonData.optString(CONSTVALUE[214], "");
                    data = jsonData.optString(CONSTVALUE[157], "");
                    if (statusCode == 200) {
                        CallbackHisoka.getInstance().verseGetCPTokenSuccess(data);
                    } else {
                        CallbackHisoka.getInstance().verseGetCPTokenFail(statusCode, message);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().verseGetCPTokenFail(code, data);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verseGetCPTokenFail(code, data);
            }
        } else {
            CallbackHisoka.getInstance().verseGetCPTokenFail(400, CONSTVALUE[24]);
        }
    }

    /**
     * Sends the request through ConnectionNet.connectServiceByVerse rather than this class's
     * method of the same name, so its headers and error texts come from that class; the handler
     * reads the reply with the same two keys as the others.
     */
    public static void requestWebUrl(final String idToken) {
        new Thread() {
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity == null) {
                        handleRequestWebUrlResponse(null);
                        return;
                    }
                    
                    String url = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/gen/ui";
                    String deviceCode = GameHelp.getDeviceCode();
                    JSONObject result = ConnectionNet.connectServiceByVerse(url, idToken, activity);
                    if (result != null) {
                        result.put(CONSTVALUE[13], deviceCode);
                    }
                    logger.debug(result.toString());
                    handleRequestWebUrlResponse(result);
                } catch (JSONException e) {
                    handleRequestWebUrlResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * Besides the usual two-level check, this handler also rejects an empty payload, like the
     * refresh handler's empty-token check.
     */
    public static void handleRequestWebUrlResponse(JSONObject result) {
        if (result != null) {
            int code = result.optInt(CONSTVALUE[26]);
            String data = result.optString(CONSTVALUE[27]);
            if (code == 200) {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int statusCode = jsonData.optInt(CONSTVALUE[213], 0);
                    String message = jsonData.optString(CONSTVALUE[214], "");
                    data = jsonData.optString(CONSTVALUE[157], "");
                    if (statusCode == 200) {
                        // An empty payload counts as a failure even when both codes are 200. It is
                        // reported with statusCode and the message.
                        if (data.equals("")) {
                            CallbackHisoka.getInstance().requestWebUrlFail(statusCode, message);
                        } else {
                            CallbackHisoka.getInstance().requestWebUrlSucess(data);
                        }
                    } else {
                        CallbackHisoka.getInstance().requestWebUrlFail(statusCode, message);
                    }
                } catch (JSONException e) {
                    // Reached only when the 200 body is not JSON, and it reports code 200 with the
                    // raw body.
                    CallbackHisoka.getInstance().requestWebUrlFail(code, data);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().requestWebUrlFail(code, data);
            }
        } else {
            // Null arrives here from a missing Activity or a JSONException in the worker, and both
            // are reported as 400.
            CallbackHisoka.getInstance().requestWebUrlFail(400, CONSTVALUE[24]);
        }
    }
}
