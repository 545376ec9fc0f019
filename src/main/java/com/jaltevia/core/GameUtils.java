/*
 * Helpers shared by the SDK core: fetching and uploading an order's trade number, reading manifest
 * metadata and setting log levels, reading and writing SharedPreferences from separator-encoded
 * "key value" strings, keeping lists of scheduled notification ids, reporting pay "punnel" and
 * other inner events, and a byte-XOR string transform. The notification methods are built on
 * setValueforSP and getValuefromSP and share one preference file named by Params.CONSTVALUE[71].
 * The punnel methods share the pay-call map held by KarmaSDK. Most methods catch exceptions, log
 * them, and return an empty or null result instead of throwing.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.log.LogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static, and the only field is the logger; persistent state lives in
 * SharedPreferences and in KarmaSDK's pay-call map.
 */
public class GameUtils {
    private static final ILogger logger = LogFactory.getLogger();
    private static final String TAG = "<GameUtils>";
    /**
     * Fetches a trade number over the network, stamps it and the channel name onto the order, then
     * uploads the order. The number is returned only if the upload reports success; a missing
     * number, a failed upload or any exception yields "". On a failed upload the order has already
     * been changed.
     */
    public static String getTransId(UserOrder order, Context context) {
        try {
            String tradeNumber = getOutTradeNumber();
            if ((tradeNumber == null) || (TextUtils.isEmpty(tradeNumber))) {
                return "";
            }
            order.setTransId(tradeNumber);
            order.setPubChannel(GameHelp.getChannelName(context));
            if (UploadUtil.upLoadOrder(order, tradeNumber, context)) {
                return tradeNumber;
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * Normalises empty input to null so it can be left out of JSON: "" and null both give null,
     * and "a" stays "a".
     */
    public static String checkStrForJson(String s) {
        if ((s == null) || (TextUtils.isEmpty(s))) {
            return null;
        }
        return s;
    }

    /**
     * Left-pads the decimal form of number with zeros up to width: width 3 and number 7 append
     * "007". A number already as long as width or longer is appended unpadded and never cut.
     */
    private static void append(StringBuilder builder, int width, int number) {
        String str=Integer.toString(number);
        for (int i = 0; i < width-str.length(); ++i) {
            builder.append('0');
        }
        builder.append(str);
    }

    public static String convertStreamToString(InputStream stream) throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream, Params.CONSTVALUE[159]));
        StringBuilder  builder = new StringBuilder();
        try {
            String line;
            // readLine strips line terminators and none are added back, so "a\nb" comes back as
            // "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            logger.error("occur exception: " + e);
            // A read failure is logged and rethrown to the caller, and the finally block still
            // closes the stream.
            throw e;
        } finally {
            // The caller's stream is always closed here, even after a read error; a failure while
            // closing is only logged.
            try {
                stream.close();
            } catch (IOException e) {
                logger.error("occur exception: " + e);
            }
        }
        return builder.toString();
    }

    /**
     * Returns the value stored under key in the application's manifest meta-data. It returns null
     * when there is no meta-data bundle, the key is absent, or any exception occurs, for example
     * when the package lookup fails.
     */
    public static Object getMetaDataValue(Context context, String key) {
        Object value = null;
        try {
            PackageManager pManager = context.getPackageManager();
            ApplicationInfo applicationInfo = pManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if(applicationInfo != null){
                metaData = applicationInfo.metaData;
            }
            if (metaData == null) {
                value = null;
            } else {
                value = metaData.get(key);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return value;
    }

    public static UserOrder resetNoticeUrl(UserOrder order) {
        String pre = GameHelp.getNoticePrefix();
        String noticeUrl = order.getNoticeUrl();
        // Adding the prefix only when it is missing makes repeated calls safe: the prefix is never
        // doubled. The notice URL must be non-null. The same order object is changed in place and
        // returned.
        if (noticeUrl.startsWith(pre)) {
            return order;
        }
        order.setNoticeUrl(pre + noticeUrl);
        return order;
    }

    /**
     * Reads a manifest meta-data value and maps it to two logging switches. An absent value, any
     * integer other than 0 or 1, or a non-Integer value selects level -1 and ASSERT with the true
     * flag. A value of 0 selects DEBUG and 1 selects VERBOSE, both with the false flag.
     */
    public static void setLogDebug(Context context) {
        Object value = getMetaDataValue(context, Params.CONSTVALUE[192]);
        if (value == null) {
            logger.debug("sdk log key: close by default");
            LogHelper.setLogLevel(-1);
            LogFactory.getLogger().setLogLevel(LogLevel.ASSERT, true);
        } else {
            try {
                // A value that is not an Integer, such as a string, throws ClassCastException here
                // and falls into the catch, which turns logging off.
                int level = (Integer) value;
                if (level == 0) {
                    LogHelper.setLogLevel(0);
                    LogFactory.getLogger().setLogLevel(LogLevel.DEBUG, false);
                } else if (level == 1) {
                    LogHelper.setLogLevel(1);
                    LogFactory.getLogger().setLogLevel(LogLevel.VERBOSE, false);
                } else {
                    LogHelper.setLogLevel(-1);
                    LogFactory.getLogger().setLogLevel(LogLevel.ASSERT, true);
                }
            } catch (Exception e) {
                LogHelper.setLogLevel(-1);
                LogFactory.getLogger().setLogLevel(LogLevel.ASSERT, true);
            }
        }
    }

    public static String getOutTradeNumber(){
        String result = null;
        try {
            // The endpoint is the SDK base URL plus Params.INTERFACE[6], and the request is sent
            // with no parameters.
            String sdkUrl=GameHelp.getSdkUrl(KarmaSDK.getInstance().getContext())+Params.INTERFACE[6];
            JSONObject object=ConnectionNet.connectService(sdkUrl,null,KarmaSDK.getInstance().getContext());
            // The response is accepted only when its integer field Params.CONSTVALUE[26] equals
            // 200; any other code leaves the result null.
            if(object!=null&&object.optInt(Params.CONSTVALUE[26])==200){
                String data=object.optString(Params.CONSTVALUE[27]);
                // The Params.CONSTVALUE[27] field holds a JSON document encoded as a string, so it
                // is parsed a second time. Text that is not valid JSON throws, is logged, and
                // gives null.
                JSONObject jsonObject=new JSONObject(data);
                if(jsonObject!=null){
                    // optString yields "" when the field is missing, so callers must test for
                    // empty as well as null, as getTransId does.
                    result=jsonObject.optString(Params.CONSTVALUE[62]);
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return result;
    }

    /**
     * Reads from the shared preference file named by Params.CONSTVALUE[71]. A null context or a
     * missing key gives "".
     */
    public static String getValuefromSP(Context context, String key) {
        String str = "";
        if (context == null) {
            return str;
        } else {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(Params.CONSTVALUE[71], Context.MODE_PRIVATE);
            str = sharedPreferences.getString(key, str);
            return str;
        }
    }

    /**
     * Each argument encodes one pair as key, separator Params.CONSTVALUE[4], value. All pairs go
     * into one editor and one commit, so an exception on any argument skips the commit and none of
     * the pairs are written.
     */
    public static void setValueforSP(Context context, String... args) {
        if (context == null) {
            return;
        } else {
            try {
                SharedPreferences.Editor editor = context
                        .getSharedPreferences(Params.CONSTVALUE[71], Context.MODE_PRIVATE)
                        .edit();
                for (int i = 0; i < args.length; i++) {
                    String arg = args[i];
                    // Only the first separator is swapped for the Params.CONSTVALUE[72] marker, so
                    // later separators stay inside the value. Both replaceFirst and split treat
                    // their patterns as regular expressions.
                    String rep=arg.replaceFirst(Params.CONSTVALUE[4],
                            Params.CONSTVALUE[72]);
                    String pair[] = rep
                            .split(Params.CONSTVALUE[72]);
                    // With marker M, "aMb" splits to ["a","b"]. "aM" splits to ["a"] because split
                    // drops trailing empty strings, so the value is "". An argument with no
                    // separator becomes a key with the value "".
                    editor.putString(pair[0], pair.length == 1 ? "" : pair[1]);
                }
                editor.commit();
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
    }

    /**
     * Writes one key and value pair directly, with no separator parsing, so the value may contain
     * any text.
     */
    public static void setValueForSP(Context context, String key,String value) {
        if (context == null) {
            return;
        } else {
            try {
                SharedPreferences sp = context.getSharedPreferences(
                        Params.CONSTVALUE[71], Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(key, value);
                edit.commit();
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
    }

    /**
     * Unlike the other setters, this method has no null-context guard, so callers must pass a
     * non-null context.
     */
    public static void removeValueforSP(Context context, String key) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(Params.CONSTVALUE[71], Context.MODE_PRIVATE)
                .edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Works like setValueforSP, using the same separator and marker, but writes to the preference
     * file given by fileName.
     */
    public static void setValueforSPByFile(Context context, String fileName,
                                           String... args) {
        if (context == null) {
            return;
        } else {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                        Context.MODE_PRIVATE).edit();
                for (int i = 0; i < args.length; i++) {
                    String rep=args[i]
                            .replaceFirst(Params.CONSTVALUE[4],
                                    Params.CONSTVALUE[72]);
                    String pair[] = rep.split(Params.CONSTVALUE[72]);
                    editor.putString(pair[0], pair.length == 1 ? "" : pair[1]);
                }
                editor.commit();
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
    }

    public static void setValueforSPByFileByAlltime(Context context,
                                                    String fileName, String... args) {
        if (context == null) {
            return;
        } else {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        fileName, Context.MODE_PRIVATE).edit();
                for (int i = 0; i < args.length; i++) {
                    // Here the separator is a literal "-": "a-b-c" becomes "aHisokaIsABigGodb-c",
                    // which is stored as key "a" with value "b-c".
                    String rep = args[i].replaceFirst("-",
                            "HisokaIsABigGod");
                    String pair[] = rep.split("HisokaIsABigGod");
                    editor.putString(pair[0], pair.length == 1 ? "" : pair[1]);
                }
                editor.commit();
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
    }

    /**
     * Works like getValuefromSP but reads from the given file; a null context or a missing key
     * gives "".
     */
    public static String getValuefromSpByFile(Context context, String fileName,
                                              String key) {
        String str = "";
        if (context == null) {
            return str;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    fileName, Context.MODE_PRIVATE);
            str = sharedPreferences.getString(key, str);
            return str;
        }
    }

    public static void setValueforSPByFileByHisoka(Context context,
                                                   String fileName, String... args) {
        if (context == null) {
            return;
        } else {
            try {
                SharedPreferences.Editor editor = context
                        .getSharedPreferences(fileName, Context.MODE_PRIVATE)
                        .edit();
                for (int i = 0; i < args.length; i++) {
                    // No replacement step: callers must already join key and value with
                    // "HisokaIsABigGod". "kHisokaIsABigGodv" stores key "k" with value "v". If the
                    // value contains the token again, only the text before the next token is kept.
                    String pair[] = args[i]
                            .split("HisokaIsABigGod");
                    editor.putString(pair[0], pair.length == 1 ? "" : pair[1]);
                }
                editor.commit();
            } catch (Exception e) {
                logger.error("occur exception: " + e);
            }
        }
    }

    /**
     * Reads a value written by setValueforSPByFileByHisoka; it behaves the same as
     * getValuefromSpByFile.
     */
    public static String getValuefromSpByHisoka(Context context,
                                                String fileName, String key) {
        String str = "";
        if (context == null) {
            return str;
        } else {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(fileName, Context.MODE_PRIVATE);
            str = sharedPreferences.getString(key, str);
            return str;
        }
    }

    /**
     * A class that cannot be found gives null after logging. Other errors from loading or
     * initialising the class are not caught.
     */
    public static Class<?> getClazz(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            logger.error("class not found: %s", clazz);
            return null;
        }
    }

    /**
     * Registers a one-time notification id under prefix P = Params.CONSTVALUE[314]. It sets P+id
     * to Params.CONSTVALUE[76], replaces the list stored at P+Params.CONSTVALUE[305]+id with
     * delayMinutes followed by delimiter D = Params.CONSTVALUE[291], and appends id+D to the list
     * at key P unless id is already there. messageid must not contain the Params.CONSTVALUE[4]
     * separator, or setValueforSP would split the key too early.
     */
    public synchronized static void addNotifyMessageIdByOnceAlarm(Context context,
                                                                  String messageid, int delayMinutes) {
        setValueforSP(context, Params.CONSTVALUE[314] + messageid + Params.CONSTVALUE[4]
                + Params.CONSTVALUE[76]);
        setValueforSP(context, Params.CONSTVALUE[314] + Params.CONSTVALUE[305]
                + messageid + Params.CONSTVALUE[4] + delayMinutes + Params.CONSTVALUE[291]);
        // Being synchronized, this read-modify-write of the list at P cannot interleave with the
        // other synchronized notification methods of this class.
        String str = getValuefromSP(context, Params.CONSTVALUE[314]);
        if (!TextUtils.isEmpty(str)) {
            boolean found = false;
            String ids[] = str.split(Params.CONSTVALUE[291]);
            int count = ids.length;
            for (int j = 0; j < count; j++) {
                String id = ids[j];
                // The match is exact string equality. With a stored "aDbD", adding "c" gives
                // "aDbDcD", and adding "a" again leaves the list unchanged.
                if (!id.equals(messageid))
                    continue;
                found = true;
                break;
            }
            if (!found)
                setValueforSP(context,
                        Params.CONSTVALUE[314] +
                                Params.CONSTVALUE[4] + str + messageid + Params.CONSTVALUE[291]);
        } else {
            setValueforSP(context, Params.CONSTVALUE[314] + Params.CONSTVALUE[4]
                    + messageid + Params.CONSTVALUE[291]);
        }
    }

    public synchronized static void cancelOncePush(Context context, String msgId) {
        try {
            // Reads the D-delimited list stored at P+Params.CONSTVALUE[305]+msgId, which
            // addNotifyMessageIdByOnceAlarm fills with the delay value.
            String str = (new StringBuilder())
                    .append(Params.CONSTVALUE[314]).append(Params.CONSTVALUE[305]).append(msgId).toString();
            String s = getValuefromSP(context, str);
            if (!TextUtils.isEmpty(s)) {
                String ids[] = s.split(Params.CONSTVALUE[291]);
                for (int i = 0; i < ids.length; i++) {
                    String id = ids[i];
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    // Each non-empty entry is written as key Params.CONSTVALUE[288]+entry with the
                    // value "", because the argument ends with the separator. Empty pieces from a
                    // leading or doubled D are skipped.
                    setValueforSP(context,
                            Params.CONSTVALUE[288] + id + Params.CONSTVALUE[4]);
                }

            }
        } catch (Exception exception) {
            logger.error("occur exception: " + exception);
        }
    }

    public synchronized static void cancelAllOncePush(Context context){
        // Walks every id in the list at P, sets P+id to Params.CONSTVALUE[75], and then runs
        // cancelOncePush for that id. The list at P itself is not rewritten here.
        String str = getValuefromSP(context, Params.CONSTVALUE[314]);
        if (TextUtils.isEmpty(str)){
            return;
        }
        String ids[] = str.split(Params.CONSTVALUE[291]);
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            setValueforSP(context,
                    Params.CONSTVALUE[314] + id +
                            Params.CONSTVALUE[4] + Params.CONSTVALUE[75]);
            cancelOncePush(context, id);
        }
    }

    /**
     * Has the same layout and duplicate check as addNotifyMessageIdByOnceAlarm, but uses prefix
     * Params.CONSTVALUE[297], so the two id lists are kept apart.
     */
    public synchronized static void addNotifyMessageid(Context context, String messageid, int delayMinutes) {
        setValueforSP(context, Params.CONSTVALUE[297] + messageid + Params.CONSTVALUE[4]
                + Params.CONSTVALUE[76]);
        setValueforSP(context, Params.CONSTVALUE[297] + Params.CONSTVALUE[305]
                + messageid + Params.CONSTVALUE[4] + delayMinutes + Params.CONSTVALUE[291]);
        String str = getValuefromSP(context, Params.CONSTVALUE[297]);
        if (!TextUtils.isEmpty(str)) {
            boolean found = false;
            String ids[] = str.split(Params.CONSTVALUE[291]);
            int count = ids.length;
            for (int j = 0; j < count; j++) {
                String id = ids[j];
                if (!id.equals(messageid)) {
                    continue;
                }
                found = true;
                break;
            }

            if (!found) {
                setValueforSP(context,
                        Params.CONSTVALUE[297] + Params.CONSTVALUE[4] + str + messageid + Params.CONSTVALUE[291]);
            }
        } else {
            setValueforSP(context,
                    Params.CONSTVALUE[297] +
                            Params.CONSTVALUE[4] + messageid + Params.CONSTVALUE[291]);
        }
    }

    /**
     * Mirrors cancelOncePush for the Params.CONSTVALUE[297] entries, without its try/catch.
     */
    public synchronized static void cancelEveryday(Context context, String messageId) {
        String spKey =Params.CONSTVALUE[297] + Params.CONSTVALUE[305] + messageId;
        String s = getValuefromSP(context, spKey);
        if (!TextUtils.isEmpty(s)) {
            String ids[] = s.split(Params.CONSTVALUE[291]);
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                if (TextUtils.isEmpty(id)){
                    continue;
                }
                setValueforSP(context, Params.CONSTVALUE[288] + id + Params.CONSTVALUE[4]);
            }

        }
    }

    /**
     * Mirrors cancelAllOncePush for the Params.CONSTVALUE[297] list, setting each id to
     * Params.CONSTVALUE[75] before calling cancelEveryday.
     */
    public synchronized static void cancelAllEveryday(Context context) {
        String str = getValuefromSP(context, Params.CONSTVALUE[297]);
        if (TextUtils.isEmpty(str))
            return;
        String ids[] = str.split(Params.CONSTVALUE[291]);
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            if (TextUtils.isEmpty(id)){
                continue;
            }
            setValueforSP(context,
                    Params.CONSTVALUE[297] + id +
                            Params.CONSTVALUE[4] + Params.CONSTVALUE[75]);
            cancelEveryday(context, id);
        }

    }

    public static String subFailReason(String s) {
        // Caps the text at 200 chars: a 250-char reason keeps its first 200 chars. The input must
        // be non-null.
        if (s.length() > 200)
            s = s.substring(0, 200);
        return s;
    }

    public static boolean isPayCalled(String payId, String type) {
        try {
            // The key joins payId and type with "_": payId "p1" and type "start" give "p1_start".
            // Any exception, such as a missing map, reports false.
            String key = payId + "_" + type;
            return KarmaSDK.getInstance().getPayCallMap().containsKey(key);
        }catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return false;
    }

    public static void payCalled(String payId, String type) {
        try {
            String key = payId + "_" + type;
            // Marks the key as reported in the pay-call map shared through KarmaSDK. The map only
            // grows here.
            KarmaSDK.getInstance().getPayCallMap().put(key, true);
            logger.debug("支付key总数：" + KarmaSDK.getInstance().getPayCallMap().size());
        }catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * Reports one step of a payment at most once for each payId and punnelType pair. The method is
     * synchronized, so the check and the mark cannot interleave between callers of this method.
     */
    public synchronized static void uploadPayPunnel(Context context, String eventID, String punnelType,
                                                    String logType, String json) {
        if(context == null){
            return;
        }
        try {
            logger.debug("准备上报 %s, 步骤：%s", json,punnelType);
            PayEventBean payEventBean=new Gson().fromJson(json,PayEventBean.class);
            // If Gson yields no bean, there is no payId to check, so nothing is marked or sent.
            if(payEventBean==null){
                return;
            }
            // The step is marked before sending, so a send that throws below still counts as
            // reported and is never retried.
            if (!isPayCalled(payEventBean.getPayId(), punnelType)) {
                payCalled(payEventBean.getPayId(), punnelType);
            }else {
                logger.debug("支付步骤已上报，无需重复上报："+payEventBean.getPayId()+","+punnelType);
                return;
            }

            // isNewGS selects the event format. The new path puts the parsed JSON into the param
            // and does not carry punnelType. The old path sends punnelType as the item id and the
            // raw JSON as the item attribute.
            if (KarmaSDK.getInstance().isNewGS()){
                UploadDataBean dataBean = new UploadDataBean(context);
                dataBean.setEventId(eventID);
                dataBean.setLogType(logType);
                dataBean.setParam(new Gson().fromJson(json, JsonObject.class));
                GSSDK.sendSdkInnerEvent(context, dataBean);
            }else {
                DataBean dataBean=new DataBean();
                dataBean.setUserDefinedEventId(eventID);
                dataBean.setEventType(logType);
                dataBean.setEventItemId(punnelType);
                // The old path attaches the JSON attribute only when the text is non-empty.
                if(!TextUtils.isEmpty(json)){
                    dataBean.setEventItemAttr(json);
                }
                GSSDK.userDefinedEvent(dataBean, context);
            }
        }catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    public static synchronized void uploadPayExceptionPunnel(Context context, String eventID,
                                                             String punnelType, String logType, String errorLog) {
        if(context == null){
            return;
        }
        try {
            logger.debug("%s, ,步骤：%s", errorLog, punnelType);
            // Always uses the new-format UploadDataBean, whatever isNewGS says, and does no
            // duplicate check. punnelType only appears in the log.
            UploadDataBean dataBean = new UploadDataBean(context);
            dataBean.setEventId(eventID);
            dataBean.setLogType(logType);
            // The error text goes into the SDK-side parameters under "errorLog" instead of the
            // event param.
            dataBean.getSdkParam().addProperty("errorLog", errorLog);
            GSSDK.sendSdkInnerEvent(context, dataBean);
        }catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * Sends an event through the same two paths as uploadPayPunnel but without parsing a
     * PayEventBean or checking for duplicates, so every call is sent. eventItemID is used only by
     * the old path.
     */
    public static synchronized void uploadSDKInnerEvent(Context context, String eventID,
                                                        String eventItemID, String logType, String json) {
        if(context == null){
            return;
        }
        try {
            if (KarmaSDK.getInstance().isNewGS()){
                UploadDataBean dataBean = new UploadDataBean(context);
                dataBean.setEventId(eventID);
                dataBean.setLogType(logType);
                dataBean.setParam(new Gson().fromJson(json, JsonObject.class));
                GSSDK.sendSdkInnerEvent(context, dataBean);
            }else {
                DataBean dataBean=new DataBean();
                dataBean.setUserDefinedEventId(eventID);
                dataBean.setEventType(logType);
                dataBean.setEventItemId(eventItemID);
                if(!TextUtils.isEmpty(json)){
                    dataBean.setEventItemAttr(json);
                }
                GSSDK.userDefinedEvent(dataBean, context);
            }

        }catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    public static void removeDuplicateList(List list) {
        // Deduplicates through a HashSet, so equality follows equals and hashCode, and the order
        // is lost: [b, a, b] comes back as a and b in hash order. The list must be modifiable.
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
    }

    public static boolean isInviteCodeLegal(String str){
        // matches() needs the whole string to be 7 to 10 ASCII letters or digits: "abc1234"
        // passes, while "abc123" (too short) and "abc-1234" (has a dash) fail. A null argument
        // throws.
        Pattern p = Pattern.compile("[a-z0-9A-Z]{7,10}");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 简易加密算法-加密
     */
    public static String encryptSimpleStr(String data) {
        // A null input gives null, and any failure is logged and also gives null.
        if(data==null){
            return null;
        }
        try {
            // The 64 limit matches the size of the key array in getEncryptDecryptKey; longer
            // inputs give null.
            if(data.length()>64){
                return null;
            }
            byte[] keyBytes = data.getBytes();
            byte[] rcByte = getEncryptDecryptKey(keyBytes.length);
            byte[] resultBytes = new byte[keyBytes.length];
            // Each byte of the platform-default encoding is XORed with the key byte at the same
            // index. Because XOR with the same key undoes itself, decryptSimpleStr runs the
            // identical loop.
            for (int i = 0; i < keyBytes.length; i++) {
                resultBytes[i] = (byte) (keyBytes[i] ^ rcByte[i]);
            }
            // The result is decoded with the platform default charset, so the XORed bytes must
            // survive that decoding for the reverse step to restore the input.
            return new String(resultBytes);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return null;
    }

    /**
     * Returns a fresh array of the first length bytes of the 64-byte key, so each call's key
     * matches its input byte for byte.
     */
    public static byte[] getEncryptDecryptKey(int length){
        byte[] data=new byte[length];
        // the 64-byte XOR key
        byte[] preKey=new byte[64];
        try{
            // A length over 64 makes arraycopy throw. The exception is logged and the array is
            // returned without the copy. A negative length throws earlier, outside the try.
            System.arraycopy(preKey, 0, data, 0, length);
        }catch (Exception e){
            logger.error("occur exception: " + e);
        }
        return data;
    }

    /**
     * 简易加密算法-解密
     */
    public static String decryptSimpleStr(String data) {
        // Has no null check or length cap of its own: a null input throws inside the try, is
        // logged, and gives null.
        try {
            byte[] keyBytes = data.getBytes();
            byte[] rcByte = getEncryptDecryptKey(keyBytes.length);
            byte[] resultBytes = new byte[keyBytes.length];
            for (int i = 0; i < keyBytes.length; i++) {
                resultBytes[i] = (byte) (keyBytes[i] ^ rcByte[i]);
            }
            return new String(resultBytes);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return null;
    }
}
