/*
 * Sends the SDK's HTTP requests through HttpURLConnection and turns each outcome into a small
 * JSONObject with a status code and a result string, built by getCodeInfor. Each public request
 * method chooses the HTTPS or plain factory by the url's "https:" prefix, gets a configured but
 * unconnected connection, writes a body when posting, reads the whole response when the status is
 * 200, and disconnects in finally. The getHttpClient/getHttpsClient factories build the X-PT-BASE
 * header themselves from a gzip-compressed, Base64-encoded device and session JSON. The Verse
 * factories take that base value from the caller and may add an Authorization token. Every factory
 * signs with the MD5 of base, a millisecond timestamp and the user key. Exceptions raised inside a
 * request's main block come back as code 408 or 400, and the only shared state is the static
 * timeoutJson and the logger.
 */
package com.jaltevia.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.network.CURL;
import com.jaltevia.network.HttpRequestHeader;
import com.jaltevia.storage.TokenStorage;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, so callers use the class methods directly, and
 * concurrent calls share only timeoutJson and the logger.
 */
public class ConnectionNet {
    /**
     * Content-Type used by the form-encoded paths (query string for GET, form body for POST):
     * connectServiceByGet, connectService, connectServiceForPay and connectServiceByHisoka.
     */
    private final static  String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * Also works as a selector. The factories compare their type argument to this exact string
     * with equals, to add an Accept header (getHttpsClient) or to set a plain application/json
     * Content-Type (Verse factories), so callers must pass this constant and not an equivalent
     * spelling.
     */
    private final static  String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    /**
     * One instance shared by all callers: getTimeoutJson changes it and hands out the same object
     * each time, so a change made by one caller is seen by every other.
     */
    private final static JSONObject timeoutJson = new JSONObject();
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Bit length passed to KeyGenerator.init in connectServiceByHisoka; 256 bits is a 32-byte key.
     */
    public static final int AES_KEY_SIZE = 256;

    /**
     * Puts false under the CONSTVALUE[122] key of the shared timeoutJson and returns that same
     * object rather than a new one. A failing put is only printed, and the object is still
     * returned in whatever state it had.
     */
    public static JSONObject getTimeoutJson(){
        try {
            timeoutJson.put(Params.CONSTVALUE[122],false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return timeoutJson;
    }


    /**
     * Sends params as a URL-encoded query string on a GET and wraps the result with getCodeInfor.
     * A 200 carries the response body as result. Any other HTTP status carries that status with
     * CONSTVALUE[245]. A null context returns code 400 with CONSTVALUE[243], and a null url
     * returns 400 with CONSTVALUE[244]. An exception returns 408 with CONSTVALUE[23] when its text
     * mentions TimeoutException, otherwise 400 with the exception text.
     */
    public static JSONObject connectServiceByGet(String url, HashMap<String, String> params,Context context) {
        // The map's toString form, used only as the logged oriParams. It stays empty when params
        // is null, so the catch and finally blocks can log without reading params again.
        String oriParams = "";
        if(params != null){
            oriParams = params.toString();
        }
        HttpURLConnection httpURLConnection = null;
        try {
            // The factories read app, package, device and token data through this context to build
            // the headers, so the request cannot be prepared without it.
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", params.toString());
                }
                StringBuilder strParams = new StringBuilder();
                if(params != null){
                    for (String str : params.keySet()) {
                        // Empty keys are dropped, and a null or empty value is kept as an empty
                        // assignment. For example {"a":"x y","b":null} becomes a=x+y&b=&, because
                        // URLEncoder turns a space into '+'; pair order follows the HashMap's
                        // iteration order.
                        if (str.isEmpty()){
                            continue;
                        }
                        String key = str;
                        // The charset name is CONSTVALUE[159] in upper case. An unsupported name
                        // makes URLEncoder.encode throw, and that reaches the catch as a 400
                        // carrying the exception text.
                        key = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                        String value = params.get(str);
                        if(value != null && !TextUtils.isEmpty(value)) {
                            value = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                        }else {
                            value = "";
                        }
                        // Each pair is closed with '&', so a non-empty query always ends in '&',
                        // and an empty or null map still yields url + "?".
                        strParams.append(key + "=" + value + "&");
                    }
                }
                // The scheme test is a case-sensitive prefix match on "https:"; every other url
                // goes to getHttpClient. If a factory returns null after its own failure,
                // connect() throws and the catch reports 400 with the exception text.
                httpURLConnection = url.startsWith("https:") ? getHttpsClient(url + "?" + strParams.toString(), "GET", CONTENT_TYPE_FORM,context) : getHttpClient(url + "?" + strParams.toString(), "GET", CONTENT_TYPE_FORM,context);
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                // Only exactly 200 reads the body. Other success codes such as 201 or 204 go to
                // the else branch and come back with CONSTVALUE[245] as the result.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        // read returns -1 only at end of stream, and each pass copies exactly len
                        // bytes. If every read fills the buffer, a 2500-byte body takes passes of
                        // 1024, 1024 and 452 bytes before -1.
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    // ByteArrayOutputStream.toString decodes the collected bytes with the platform
                    // default charset, not with a charset taken from the response headers.
                    String buff = baos.toString();
                    // On 200, getCodeInfor logs only url and body; on other codes it logs url,
                    // oriParams, code and result. The request strings never enter the returned
                    // JSON.
                    return getCodeInfor(200, buff, url, strParams.toString(), oriParams);
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, strParams.toString(), oriParams);
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            // Timeouts are detected by substring on the exception's toString, which holds its
            // class name and message. A SocketTimeoutException raised after the 60-second connect
            // or read limit contains "TimeoutException" and maps to 408.
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", oriParams);
            }
            return getCodeInfor(400, errMsg, url, "", oriParams);
        }finally {
            // finally also runs after the early returns inside try, so the connection is released
            // on every path that opened one; a failing disconnect is only logged and does not
            // change the returned object.
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, params: %s, occur exception: %s", url, oriParams, e);
                }
            }
        }
    }

    /**
     * Plain GET with the url used exactly as given, no query building and a JSON content type. The
     * status mapping is the same as connectServiceByGet, with empty strings in place of parameters
     * in every getCodeInfor call.
     */
    public static JSONObject sendGetRequestByJson(String url, Context context) {
        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", "");
                }
                // Only the HTTPS branch adds Accept: application/json, because getHttpClient never
                // sets Accept.
                httpURLConnection = url.startsWith("https:") ? getHttpsClient(url, "GET",CONTENT_TYPE_JSON,context) : getHttpClient(url, "GET",CONTENT_TYPE_JSON,context);
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    return getCodeInfor(200, buff, url, "", "");
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, "", "");
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", "");
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            }
            return getCodeInfor(400, errMsg, url, "", "");
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, occur exception: %s", url, e);
                }
            }
        }
    }

    /**
     * POSTs params verbatim with a JSON content type, so the caller must pass JSON text that is
     * already serialised. On 200 or another status, the same text is passed to getCodeInfor as
     * both params and oriParams.
     */
    public static JSONObject sendPostRequestByJson(String url, String params, Context context) {
        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", params.toString());
                }
                httpURLConnection = url.startsWith("https:") ? getHttpsClient(url, "POST",CONTENT_TYPE_JSON,context) : getHttpClient(url, "POST",CONTENT_TYPE_JSON,context);
                // connect() before getOutputStream fixes the request headers; request properties
                // set after this point would be rejected by HttpURLConnection.
                httpURLConnection.connect();
                DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
                // The body is encoded explicitly as UTF-8 bytes, unlike the form paths, which
                // write their ASCII-only body with writeBytes.
                byte[] bytes = params.getBytes("UTF-8");
                out.write(bytes);
                out.flush();
                out.close();
                // getResponseCode returns error statuses such as 404 or 500 as numbers instead of
                // throwing, so they reach the else branch and not the catch.
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    // Since the body is sent unchanged, the same text serves as both the encoded
                    // and the original parameters.
                    return getCodeInfor(200, buff, url, params, params);
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, params, params);
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", params);
            }
            return getCodeInfor(400, errMsg, url, "", params);
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, params: %s, occur exception: %s", url, params, e);
                }
            }
        }
    }

    /**
     * Form POST version of connectServiceByGet. The same key=value& encoding goes into the request
     * body instead of the query string, and the status mapping is the same; it also logs when the
     * url or context is null.
     */
    public static JSONObject connectService(String url, HashMap<String, String> params,Context context) {
        String oriParams = "";
        if(params != null){
            oriParams = params.toString();
        }

        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    logger.error("url is null.");
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", params.toString());
                }
                httpURLConnection = url.startsWith("https:") ? getHttpsClient(url, "POST",CONTENT_TYPE_FORM,context) : getHttpClient(url, "POST",CONTENT_TYPE_FORM,context);
                httpURLConnection.connect();
                // The output stream is opened before the body is built. If encoding then throws,
                // the catch reports 400 and finally disconnects the partly used connection.
                DataOutputStream out = new DataOutputStream(httpURLConnection
                        .getOutputStream());
                StringBuffer formBody = new StringBuffer();
                if(params != null){
                    for (String str : params.keySet()) {
                        if (str.isEmpty()){
                            continue;
                        }
                        String key = str;
                        key = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                        String value = params.get(str);
                        if(value != null && !TextUtils.isEmpty(value)) {
                            value = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                        }else {
                            value = "";
                        }
                        formBody.append(key + "=" + value + "&");
                    }
                }
                // writeBytes writes only the low byte of each char. That keeps the text intact
                // here because URLEncoder output is ASCII only: letters, digits, a few symbols and
                // %XX escapes.
                out.writeBytes(formBody.toString());
                out.flush();
                out.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    // The encoded body goes into getCodeInfor's params slot and the map text into
                    // oriParams; only oriParams appears in the non-200 log line.
                    return getCodeInfor(200, buff, url, formBody.toString(), oriParams);
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, formBody.toString(), oriParams);
                }
            }else {
                logger.error("context is null.");
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", oriParams);
            }
            return getCodeInfor(400, errMsg, url, "", oriParams);
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, params: %s, occur exception: %s", url, oriParams, e);
                }
            }
        }
    }

    /**
     * Same form POST as connectService, with extra reports sent through
     * GameUtils.uploadPayExceptionPunnel. A null url, a null context, any exception in the request
     * and a failing disconnect each get their own event label and code. Result codes follow the
     * usual mapping.
     */
    public static JSONObject connectServiceForPay(String url, HashMap<String, String> params,Context context) {
        String oriParams = "";
        if(params != null){
            oriParams = params.toString();
        }

        HttpURLConnection httpURLConnection = null;
        String eventType = "";
        try {
            if(context != null){
                if(url == null){
                    GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "UrlNull", "330020", "SdkPayFunnel", "Url为空");
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", params.toString());
                }
                if(params != null && params.containsKey("sdkEventType")){
                    eventType = params.get("sdkEventType");
                }

                httpURLConnection = null;
                // A connection is opened here only after the url check, so a null url never
                // reaches the factories.
                httpURLConnection = url.startsWith("https:") ? getHttpsClient(url, "POST",CONTENT_TYPE_FORM,context) : getHttpClient(url, "POST",CONTENT_TYPE_FORM,context);
                httpURLConnection.connect();
                DataOutputStream out = new DataOutputStream(httpURLConnection
                        .getOutputStream());
                StringBuffer formBody = new StringBuffer();
                if(params != null){
                    for (String str : params.keySet()) {
                        if (str.isEmpty()){
                            continue;
                        }
                        String key = str;
                        key = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                        String value = params.get(str);
                        if(value != null && !TextUtils.isEmpty(value)) {
                            value = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                        }else {
                            value = "";
                        }
                        formBody.append(key + "=" + value + "&");
                    }
                }
                // The body is written with writeBytes, which keeps only the low byte of each char;
                // URLEncoder output is ASCII, so nothing is lost.
                out.writeBytes(formBody.toString());
                out.flush();
                out.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    return getCodeInfor(200, buff, url, formBody.toString(), oriParams);
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, formBody.toString(), oriParams);
                }
            }else {
                // The report takes its context from KarmaSDK's instance rather than the context
                // argument, so it can still run on this branch, where the argument is null.
                GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "ContextNull", "330020", "SdkPayFunnel", "Context为空");
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            // The report is sent before the timeout check, so timeouts are reported as well as
            // other failures.
            GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),"connectServiceException", "330020", "SdkPayFunnel", errMsg);
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", oriParams);
            }
            return getCodeInfor(400, errMsg, url, "", oriParams);
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    // Disconnect failures use a separate event label and code from request
                    // failures, so the two can be told apart in the reports.
                    GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),"connectServiceException1", "330030", "SdkPayFunnel", e.toString());
                    logger.error("url: %s, params: %s, occur exception: %s", url, params, e);
                }
            }
        }
    }

    /**
     * Form POST whose body is a single field, CONSTVALUE[157]. It holds a fresh random AES key,
     * placed in a small JSON with a second empty field, encrypted with RSA through RSAUtils using
     * JniInterface.getCep and Base64-encoded. The params JSON is stored under CONSTVALUE[272] in a
     * wrapper object, and the wrapper's text replaces oriParams for logging. Result codes follow
     * the usual mapping.
     */
    public static JSONObject connectServiceByHisoka(String url, JSONObject params,Context context) {
        String oriParams = "";
        if(params != null){
            oriParams = params.toString();
        }

        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", params.toString());
                }
                httpURLConnection = url.startsWith("https:") ? getHttpsClient(url, "POST",CONTENT_TYPE_FORM,context) : getHttpClient(url, "POST",CONTENT_TYPE_FORM,context);
                // Connecting first commits the headers; everything after this builds and writes
                // the body.
                httpURLConnection.connect();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Params.CONSTVALUE[272],params.toString());
                String requestId = UUID.randomUUID().toString();
                // A new KeyGenerator is made and initialised for each request, so each call
                // generates and sends a different key.
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                keyGen.init(AES_KEY_SIZE); // 设置密钥长度为256位
                SecretKey secretKey = keyGen.generateKey();
                // The 32-byte key is encoded with Base64.DEFAULT: 44 characters followed by a line
                // terminator. That text goes into the key-info JSON as is.
                String aekStr = Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
                JniInterface.getInstance().getHeroName(requestId);
                // From here on, the logged original parameters are the wrapper JSON text, not
                // params.toString().
                oriParams = jsonObject.toString();
                JsonObject encryptKeyInfo = new JsonObject();
                encryptKeyInfo.addProperty(Params.CONSTVALUE[273], aekStr);
                encryptKeyInfo.addProperty(Params.CONSTVALUE[274], "");
                String mkInfo = encryptKeyInfo.toString();
                // 服务器公钥进行非对称加密
                byte[] encodeMk = RSAUtils.encryptByPublicKey(mkInfo.getBytes(Params.CONSTVALUE[159].toUpperCase()),JniInterface.getInstance().getCep());
                // NO_WRAP keeps the ciphertext's Base64 on one line, with no newline, so the form
                // value has no line breaks before URL encoding.
                String emkStr = Base64.encodeToString(encodeMk,Base64.NO_WRAP);
                DataOutputStream out = new DataOutputStream(httpURLConnection
                        .getOutputStream());
                StringBuffer formBody = new StringBuffer();
                // Raw HashMap holding only the encrypted key; the loop casts each key and value
                // back to String.
                HashMap secParams = new HashMap();
                secParams.put(Params.CONSTVALUE[157],emkStr);
                if(params != null){
                    for (Object str : secParams.keySet()) {
                        if (((String)str).isEmpty()){
                            continue;
                        }
                        String key = (String)str;
                        // The same encoding as connectService's loop; the Base64 characters '+',
                        // '/' and '=' become %2B, %2F and %3D in the body.
                        key = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                        String value = (String)secParams.get(str);
                        if(value != null && !TextUtils.isEmpty(value)) {
                            value = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                        }else {
                            value = "";
                        }
                        formBody.append(key + "=" + value + "&");
                    }
                }
                out.writeBytes(formBody.toString());
                out.flush();
                out.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    // oriParams here is the wrapper JSON, which getCodeInfor logs on non-200
                    // codes.
                    return getCodeInfor(200, buff, url, formBody.toString(), oriParams);
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, formBody.toString(), oriParams);
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", oriParams);
            }
            return getCodeInfor(400, errMsg, url, "", oriParams);
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, params: %s, occur exception: %s", url, oriParams, e);
                }
            }
        }
    }

    /**
     * POSTs params as UTF-8 JSON through the token-less Verse factories. This method builds the
     * X-PT-BASE value itself from app and device fields, but with no serverId or sdkToken entries,
     * unlike getHttpClient. Every getCodeInfor call that follows a connection attempt gets empty
     * strings for the parameters.
     */
    public static JSONObject connectServiceByVerse(String url, JSONObject params,Context context) {
        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", params.toString());
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Params.CONSTVALUE[31],GameHelp.getAppId(context));
                jsonObject.put(Params.CONSTVALUE[36],GameHelp.getChannelId(context));
                jsonObject.put("bundleId",context.getPackageName());
                jsonObject.put("packageVersion",GameHelp.getVersionName(context,false));
                jsonObject.put(Params.CONSTVALUE[123],GameHelp.getOs());
                jsonObject.put(Params.CONSTVALUE[107],GameHelp.getOsVersion(context));
                jsonObject.put(Params.CONSTVALUE[67],GameHelp.getLanguage());
                jsonObject.put("model",GameHelp.getModel(context));
                jsonObject.put(Params.CONSTVALUE[122],GameHelp.getNetWork(context));
                jsonObject.put(Params.CONSTVALUE[45],GameHelp.getDeviceCode());
                jsonObject.put("adId",GameHelp.getAdjustAdid(context));
                jsonObject.put("idfa","");
                jsonObject.put("idfv","");
                jsonObject.put("imsi", GameHelp.getImsi(context));
                jsonObject.put("sdkVersion", GameHelp.getSDKVersion());
                jsonObject.put("isSimulate", GameHelp.getIsSimulate());
                // gzip, then Base64, then removal of CR and LF. Base64.DEFAULT wraps lines and
                // ends with a line terminator, and header values must not contain line breaks; the
                // result can be read back by Base64-decoding and gunzipping.
                String base =Base64.encodeToString(GZipUtil.compress(jsonObject.toString(), "UTF-8"),Base64.DEFAULT).replaceAll("\r|\n", "");
                // Passing CONTENT_TYPE_JSON makes the Verse factories set Content-Type to
                // application/json, without the charset suffix.
                httpURLConnection = url.startsWith("https:") ? getVerseHttpsClient(url,"POST",base, CONTENT_TYPE_JSON) :
                        getVerseHttpClient(url,"POST",base,CONTENT_TYPE_JSON);
                httpURLConnection.connect();
                DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
                // The body is the JSON text encoded explicitly as UTF-8.
                out.write(params.toString().getBytes("UTF-8"));
                out.flush();
                out.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    return getCodeInfor(200, buff, url, "", "");
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, "", "");
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            }
            return getCodeInfor(400, errMsg, url, "", "");
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, occur exception: %s", url, e);
                }
            }
        }
    }

    /**
     * Token-bearing JSON POST. The base header value comes from HttpRequestHeader.buildBaseInfo,
     * and the token goes into the Authorization header through the five-argument factories. A curl
     * rendering of the request, body included, is logged at debug level before connecting.
     */
    public static JSONObject connectServiceByVerse(String url, JSONObject params, String token, Context context) {
        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", params.toString());
                }
                String base = HttpRequestHeader.buildBaseInfo(context);
                httpURLConnection = url.startsWith("https:") ? getVerseHttpsClient(url,"POST",base,token, CONTENT_TYPE_JSON) :
                        getVerseHttpClient(url,"POST",base,token,CONTENT_TYPE_JSON);

                // Built and logged before connect(), so the request is recorded even if the
                // connection attempt then fails.
                String curl = CURL.toCURLCommand(httpURLConnection, params.toString());
                logger.debug("curl command: " + curl);

                httpURLConnection.connect();
                OutputStream os = httpURLConnection.getOutputStream();
                // The writer encodes explicitly as UTF-8, and closing it flushes and closes the
                // underlying output stream.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(params.toString());
                writer.flush();
                writer.close();
                os.close();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    // As in the other Verse calls, only the url reaches the log beside the result,
                    // even though params is at hand.
                    return getCodeInfor(200, buff, url, "", "");
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, "", "");
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            }
            return getCodeInfor(400, errMsg, url, "", "");
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("url: %s, occur exception: %s", url, e);
                }
            }
        }
    }

    /**
     * Builds the reply that every request method returns: the code under CONSTVALUE[26] and the
     * result under CONSTVALUE[27]. The code is whatever the caller passes: 200, a server status,
     * 400, 408 or -1. url and the parameter strings only go to the debug log and never into the
     * object. A failing put is logged, and the possibly partial object is still returned.
     */
    private static JSONObject getCodeInfor(int code, String result, String url, String params, String oriParams) {
        JSONObject body = new JSONObject();
        try {
            body.put(Params.CONSTVALUE[26],code);
            body.put(Params.CONSTVALUE[27],result);
        }catch (Exception e){
            logger.error("occur exception: " + e);
        }
        // Success logs url and result; any other code also logs oriParams and the code, to help
        // trace failed requests.
        if (code == 200) {
            logger.debug("url: %s, result: %s", url, result);
        } else {
            logger.debug("url: %s, oriParams: %s, code: %s, result: %s", url, oriParams, code, result);
        }
        return body;
    }

    /**
     * Decodes mk with BaseServer.decode, decrypts it with RSAUtils using JniInterface.getCdp, and
     * parses the UTF-8 text as a JSON object with string entries "mp" and "mk". Any failure,
     * including an entry that is absent or not a string, is caught and logged.
     */
    public static String getDataByHisoka(String mk){
        String me = "";
        try{
            byte[] encrypedData = BaseServer.decode(mk);
            byte[] decodedData = RSAUtils.decryptByPrivateKey(encrypedData, JniInterface.getInstance().getCdp());
            mk = new String(decodedData,"UTF-8");
            JsonParser parser = new JsonParser();
            JsonObject paramsIput = parser.parse(mk).getAsJsonObject();
            String msgId1 = paramsIput.get("mp").getAsString();
            String msgKey1 = paramsIput.get("mk").getAsString();
        }catch (Exception e){
            logger.error("occur exception: " + e);
        }
        return me;
    }

    /**
     * Builds, without connecting, a plain HTTP connection: 60-second connect and read timeouts,
     * output enabled only for "POST", caching off and redirects followed. Its X-PT headers come
     * from a device and session JSON that includes serverId and sdkToken, each empty when
     * unavailable. Any failure, such as a malformed url, is logged and returns null, which callers
     * must handle.
     */
    public static HttpURLConnection getHttpClient(String url, String method, String type,Context context){
        HttpURLConnection httpURLConnection = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Params.CONSTVALUE[31],GameHelp.getAppId(context));
            jsonObject.put(Params.CONSTVALUE[36],GameHelp.getChannelId(context));
            jsonObject.put("bundleId",context.getPackageName());
            jsonObject.put("packageVersion",GameHelp.getVersionName(context,false));
            jsonObject.put(Params.CONSTVALUE[123],GameHelp.getOs());
            jsonObject.put(Params.CONSTVALUE[107],GameHelp.getOsVersion(context));
            jsonObject.put(Params.CONSTVALUE[67],GameHelp.getLanguage());
            jsonObject.put("model",GameHelp.getModel(context));
            jsonObject.put(Params.CONSTVALUE[122],GameHelp.getNetWork(context));
            jsonObject.put(Params.CONSTVALUE[45],GameHelp.getDeviceCode());
            jsonObject.put("adId",GameHelp.getAdjustAdid(context));
            // serverId is always written: empty when there is no data bean or its zone id is null,
            // otherwise the zone id.
            if(KarmaSDK.mDataBean != null){
                if(KarmaSDK.mDataBean.getZoneId() ==null){
                    jsonObject.put("serverId","");
                }else{
                    jsonObject.put("serverId",KarmaSDK.mDataBean.getZoneId());
                }
            }else {
                jsonObject.put("serverId","");
            }


            // TextUtils.isEmpty covers both null and empty, so either way an empty sdkToken is
            // written and the key is always present.
            String token = TokenStorage.get(context);
            if(TextUtils.isEmpty(token)){
                jsonObject.put("sdkToken","");
            }else {
                jsonObject.put("sdkToken", token);
            }

            jsonObject.put("idfa", "");
            jsonObject.put("idfv", "");
            jsonObject.put("imsi", GameHelp.getImsi(context));
            jsonObject.put("sdkVersion", GameHelp.getSDKVersion());
            jsonObject.put("isSimulate", GameHelp.getIsSimulate());
            // Same transformation as the Verse caller: gzip, Base64, then removal of line breaks
            // so the value can be sent as a header.
            String base =Base64.encodeToString(GZipUtil.compress(jsonObject.toString(), "UTF-8"),Base64.DEFAULT).replaceAll("\r|\n", "");
            if(url.endsWith("/data/listen")){

            }
            if (url.endsWith("/data/reports/app.json")) {

            }
            URL connURL = new URL(url);
            httpURLConnection = (HttpURLConnection) connURL.openConnection();
            // 60 * 1000 ms is 60 seconds for each phase; when either limit passes, a
            // SocketTimeoutException is thrown, which the request methods map to 408.
            httpURLConnection.setConnectTimeout(60 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            // A case-sensitive match: only the exact string "POST" enables output, which
            // getOutputStream needs.
            if (method.equals("POST")) {
                httpURLConnection.setDoOutput(true);
            } else {
                httpURLConnection.setDoOutput(false);
            }
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            // Charset is sent as an ordinary custom header; it does not change how the body bytes
            // are encoded.
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", type);
            long timestamp =  System.currentTimeMillis();
            String ts = timestamp +"";
            httpURLConnection.setRequestProperty("crypt-type","1");
            httpURLConnection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            httpURLConnection.setRequestProperty("X-PT-BASE",base);
            // The timestamp is taken once and used in both X-PT-TS and the signature, so the two
            // always match.
            httpURLConnection.setRequestProperty("X-PT-TS",ts);
            // Signature is md5Hex of base, ts and the user key joined by underscores. For example,
            // base "QUJD", ts "123" and key "k" give md5Hex("QUJD_123_k"). Any change to base or
            // ts after this point would break the match.
            httpURLConnection.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s",base,ts,GameHelp.getUserKey())));
            // appId and channelId headers are read with a null context, unlike the JSON entries
            // built from the context argument.
            httpURLConnection.setRequestProperty("appId", GameHelp.getAppId(null));
            httpURLConnection.setRequestProperty("channelId", GameHelp.getChannelId(null));
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            return null;
        }
        return httpURLConnection;
    }

    /**
     * HTTPS version of getHttpClient, with the same JSON and headers. It adds Accept:
     * application/json when type is CONTENT_TYPE_JSON. For a non-https url, the cast to
     * HttpsURLConnection throws ClassCastException and the method returns null.
     */
    public static HttpsURLConnection getHttpsClient(String url, String method, String type,Context context){
        HttpsURLConnection httpURLConnection = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Params.CONSTVALUE[31],GameHelp.getAppId(context));
            jsonObject.put(Params.CONSTVALUE[36],GameHelp.getChannelId(context));
            jsonObject.put("bundleId",context.getPackageName());
            jsonObject.put("packageVersion",GameHelp.getVersionName(context,false));
            jsonObject.put(Params.CONSTVALUE[123],GameHelp.getOs());
            jsonObject.put(Params.CONSTVALUE[107],GameHelp.getOsVersion(context));
            jsonObject.put(Params.CONSTVALUE[67],GameHelp.getLanguage());
            jsonObject.put("model",GameHelp.getModel(context));
            jsonObject.put(Params.CONSTVALUE[122],GameHelp.getNetWork(context));
            jsonObject.put(Params.CONSTVALUE[45],GameHelp.getDeviceCode());
            jsonObject.put("adId",GameHelp.getAdjustAdid(context));
            jsonObject.put("idfa", "");
            jsonObject.put("idfv", "");
            if(KarmaSDK.mDataBean != null){
                if(KarmaSDK.mDataBean.getZoneId() ==null){
                    jsonObject.put("serverId","");
                }else{
                    jsonObject.put("serverId",KarmaSDK.mDataBean.getZoneId());
                }
            }else {
                jsonObject.put("serverId","");
            }

            String token = TokenStorage.get(context);
            if(TextUtils.isEmpty(token)){
                jsonObject.put("sdkToken","");
            }else {
                jsonObject.put("sdkToken", token);
            }

            jsonObject.put("imsi", GameHelp.getImsi(context));
            jsonObject.put("sdkVersion", GameHelp.getSDKVersion());
            jsonObject.put("isSimulate", GameHelp.getIsSimulate());
            // Encoded exactly as in getHttpClient, so both schemes send the same kind of X-PT-BASE
            // value.
            String base =Base64.encodeToString(GZipUtil.compress(jsonObject.toString(), "UTF-8"),Base64.DEFAULT).replaceAll("\r|\n", "");
            if(url.endsWith("/data/listen")){

            }
            if (url.endsWith("/data/reports/app.json")) {

            }
            URL connURL = new URL(url);
            httpURLConnection = (HttpsURLConnection) connURL.openConnection();
            httpURLConnection.setConnectTimeout(60 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            if (method.equals("POST")) {
                httpURLConnection.setDoOutput(true);
            } else {
                httpURLConnection.setDoOutput(false);
            }
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", type);
            long timestamp =  System.currentTimeMillis();
            String ts = timestamp +"";
            httpURLConnection.setRequestProperty("crypt-type","1");
            httpURLConnection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            httpURLConnection.setRequestProperty("X-PT-BASE",base);
            httpURLConnection.setRequestProperty("X-PT-TS",ts);
            httpURLConnection.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s",base,ts,GameHelp.getUserKey())));
            // equals on the constant, so only the exact CONTENT_TYPE_JSON string turns on the
            // Accept header.
            if(type.equals(CONTENT_TYPE_JSON)){
                httpURLConnection.setRequestProperty("Accept", "application/json");
            }
            httpURLConnection.setRequestProperty("appId", GameHelp.getAppId(null));
            httpURLConnection.setRequestProperty("channelId", GameHelp.getChannelId(null));
        }  catch (Exception e) {
            logger.error("occur exception: " + e);
            return null;
        }
        return httpURLConnection;
    }

    /**
     * Plain HTTP connection for the Verse calls, taking base from the caller. Timeouts, method
     * handling and signature are the same as getHttpClient, but no crypt-type, Charset, appId or
     * channelId headers are set. Content-Type is set only for CONTENT_TYPE_JSON, and then as
     * application/json without a charset; any failure returns null.
     */
    public static HttpURLConnection getVerseHttpClient(String url, String method, String base,String type){
        HttpURLConnection httpURLConnection = null;
        try {
            if(url.endsWith("/data/listen")){

            }
            if (url.endsWith("/data/reports/app.json")) {

            }
            URL connURL = new URL(url);
            httpURLConnection = (HttpURLConnection) connURL.openConnection();
            httpURLConnection.setConnectTimeout(60 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            if (method.equals("POST")) {
                httpURLConnection.setDoOutput(true);
            } else {
                httpURLConnection.setDoOutput(false);
            }
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            if(type.equals(CONTENT_TYPE_JSON)){
                httpURLConnection.setRequestProperty("Content-Type","application/json");
            }
            long timestamp =  System.currentTimeMillis();
            String ts = timestamp +"";
            httpURLConnection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            httpURLConnection.setRequestProperty("X-PT-BASE",base);
            httpURLConnection.setRequestProperty("X-PT-TS",ts);
            // Signed the same way as the other factories, over the caller's base and a fresh
            // timestamp.
            httpURLConnection.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s",base,ts,GameHelp.getUserKey())));
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            return null;
        }
        return httpURLConnection;
    }

    /**
     * HTTPS version of the token-less Verse factory, with identical headers. A non-https url fails
     * the cast and returns null.
     */
    public static HttpsURLConnection getVerseHttpsClient(String url, String method, String base,String type){
        HttpsURLConnection httpURLConnection = null;
        try {
            if(url.endsWith("/data/listen")){

            }
            if (url.endsWith("/data/reports/app.json")) {

            }
            URL connURL = new URL(url);
            httpURLConnection = (HttpsURLConnection) connURL.openConnection();
            httpURLConnection.setConnectTimeout(60 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            if (method.equals("POST")) {
                httpURLConnection.setDoOutput(true);
            } else {
                httpURLConnection.setDoOutput(false);
            }
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            if(type.equals(CONTENT_TYPE_JSON)){
                httpURLConnection.setRequestProperty("Content-Type","application/json");
            }
            long timestamp =  System.currentTimeMillis();
            String ts = timestamp +"";
            httpURLConnection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            httpURLConnection.setRequestProperty("X-PT-BASE",base);
            httpURLConnection.setRequestProperty("X-PT-TS",ts);
            httpURLConnection.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s",base,ts,GameHelp.getUserKey())));
        }  catch (Exception e) {
            logger.error("occur exception: " + e);
            return null;
        }
        return httpURLConnection;
    }

    /**
     * Token-less Verse GET. The base header value comes from HttpRequestHeader.buildBaseInfo, a
     * curl rendering is logged before connecting, and no Authorization header is sent. Results
     * follow the usual status mapping with empty parameter strings.
     */
    public static JSONObject connectServiceByVerse(String url, Context context) {
        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", "");
                }
                String base = HttpRequestHeader.buildBaseInfo(context);
                httpURLConnection = url.startsWith("https:") ? getVerseHttpsClient(url,"GET",base, CONTENT_TYPE_JSON) :
                        getVerseHttpClient(url,"GET",base,CONTENT_TYPE_JSON);

                // Logged before connect() so the request is recorded even when connecting fails.
                String curl = CURL.toCURLCommand(httpURLConnection);
                logger.debug("%s", curl);

                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 将因特网的字节流转换成输入流
                    InputStream is = httpURLConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 用来保存每次读出来的内容
                    byte[] buffer = new byte[1024];
                    // 用来保存读出来的所有内容
                    while (true) {
                        // 将字节流读出到buffer中
                        int len = bis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    bis.close();
                    String buff = baos.toString();
                    return getCodeInfor(200, buff, url, "", "");
                } else {
                    return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, "", "");
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", "");
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            }
            return getCodeInfor(400, errMsg, url, "", "");
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                }
            }
        }
    }

    /**
     * GET shorthand that delegates to the shared private overload with the method fixed to "GET".
     */
    public static JSONObject connectServiceByVerse(String url, String token, Context context){
        return connectServiceByVerse(url, token, context, "GET");
    }

    /**
     * POST shorthand that delegates to the same private overload; no request body is written.
     */
    public static JSONObject connectServiceByVersePOST(String url, String token, Context context){
        return connectServiceByVerse(url,token, context,"POST");
    }

    /**
     * Shared body of the token GET and POST wrappers. It uses the five-argument factories, which
     * put the token into Authorization. No request body is written for either method, even though
     * the factory enables output for POST.
     */
    private static JSONObject connectServiceByVerse(String url, String token, Context context,String method) {
        HttpURLConnection httpURLConnection = null;
        try {
            if(context != null){
                if(url == null){
                    return getCodeInfor(400, Params.CONSTVALUE[244], null, "", "");
                }
                String base = HttpRequestHeader.buildBaseInfo(context);
                httpURLConnection = url.startsWith("https:") ? getVerseHttpsClient(url,method,base,token, CONTENT_TYPE_JSON) :
                        getVerseHttpClient(url,method,base,token,CONTENT_TYPE_JSON);

                // Checks for a null connection up front, so a factory failure returns code -1
                // instead of ending up in the catch as a 400.
                if (httpURLConnection != null) {
                    String curl = CURL.toCURLCommand(httpURLConnection);
                    logger.debug("%s", curl);

                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 将因特网的字节流转换成输入流
                        InputStream is = httpURLConnection.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // 用来保存每次读出来的内容
                        byte[] buffer = new byte[1024];
                        // 用来保存读出来的所有内容
                        while (true) {
                            // 将字节流读出到buffer中
                            int len = bis.read(buffer);
                            if (len == -1) {
                                break;
                            }
                            baos.write(buffer, 0, len);
                        }
                        is.close();
                        bis.close();
                        String buff = baos.toString();
                        return getCodeInfor(200, buff, url, "", "");
                    } else {
                        return getCodeInfor(responseCode, Params.CONSTVALUE[245], url, "", "");
                    }
                }else {
                    // -1 marks a connection that could not be built, so callers can tell it apart
                    // from the 400 used for exceptions and from real HTTP statuses.
                    return getCodeInfor(-1, Params.CONSTVALUE[245], url, "", "");
                }
            }else {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", "");
            }
        } catch (Exception e) {
            String errMsg = e.toString();
            if (errMsg.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            }
            return getCodeInfor(400, errMsg, url, "", "");
        }finally {
            if (httpURLConnection != null){
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("url: %s, occur exception: %s", url, e);
                }
            }
        }
    }

    /**
     * Token variant of the plain Verse factory, with the same timeouts, caching, redirect and
     * signature settings. It puts the token into Authorization exactly as passed, with no scheme
     * prefix added, and returns null on any failure.
     */
    public static HttpURLConnection getVerseHttpClient(String url, String method, String base, String token,String type){
        HttpURLConnection httpURLConnection = null;
        try {
            URL connURL = new URL(url);
            httpURLConnection = (HttpURLConnection) connURL.openConnection();
            httpURLConnection.setConnectTimeout(60 * 1000);
            httpURLConnection.setReadTimeout(60 * 1000);
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            // equalsIgnoreCase, so "post" or "Post" also enables output here, unlike the exact
            // match in the other factories.
            httpURLConnection.setDoOutput(method.equalsIgnoreCase("POST"));
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            if(type.equals(CONTENT_TYPE_JSON)){
                httpURLConnection.setRequestProperty("Content-Type","application/json");
            }
            long timestamp =  System.currentTimeMillis();
            String ts = timestamp +"";
            httpURLConnection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            // The caller's token is the entire Authorization value; no scheme prefix is added.
            httpURLConnection.setRequestProperty("Authorization",token);
            httpURLConnection.setRequestProperty("X-PT-BASE",base);
            httpURLConnection.setRequestProperty("X-PT-TS",ts);
            httpURLConnection.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s",base,ts,GameHelp.getUserKey())));
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            return null;
        }
        return httpURLConnection;
    }

    /**
     * HTTPS version of the token Verse factory, with identical headers and Authorization handling.
     * A non-https url fails the HttpsURLConnection cast and returns null.
     */
    public static HttpsURLConnection getVerseHttpsClient(String url, String method, String base, String token,String type){
        HttpsURLConnection httpsURLConnection = null;
        try {
            URL connURL = new URL(url);
            httpsURLConnection = (HttpsURLConnection) connURL.openConnection();
            httpsURLConnection.setConnectTimeout(60 * 1000);
            httpsURLConnection.setReadTimeout(60 * 1000);
            httpsURLConnection.setRequestMethod(method);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(method.equalsIgnoreCase("POST"));
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setInstanceFollowRedirects(true);
            if(type.equals(CONTENT_TYPE_JSON)){
                httpsURLConnection.setRequestProperty("Content-Type","application/json");
            }
            long timestamp =  System.currentTimeMillis();
            String ts = timestamp +"";
            httpsURLConnection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            httpsURLConnection.setRequestProperty("Authorization",token);
            httpsURLConnection.setRequestProperty("X-PT-BASE",base);
            httpsURLConnection.setRequestProperty("X-PT-TS",ts);
            // Signature formed as in every factory: md5Hex of base, ts and the user key joined by
            // underscores.
            httpsURLConnection.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s",base,ts,GameHelp.getUserKey())));
        }  catch (Exception e) {
            logger.error("occur exception: " + e);
            return null;
        }
        return httpsURLConnection;
    }

}
