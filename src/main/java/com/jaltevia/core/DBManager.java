/*
 * Keeps SDK data in a local SQLite database: event rows waiting to be uploaded, a fix table of
 * event beans, friend lists keyed by fbid and uid, and payment orders with an upload flag. The
 * constructor opens the writable database at once, so onCreate builds every table on a fresh
 * install and onUpgrade brings older schemas forward through cumulative version checks. Event rows
 * are keyed by an MD5 hash of their JSON, or of event id plus time, and are later deleted or
 * marked failed by that hash, one at a time or in a transaction. Every data method except close is
 * synchronized on the instance, and most catch and log their own exceptions, returning null, -1 or
 * nothing.
 */
package com.jaltevia.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.List;

/**
 * 内部sdk 数据操作
 *
 */
public class DBManager extends SQLiteOpenHelper {

    /** 静态成员变量 */
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * An instance field can use TABLE_FIX even though it is declared further down, because the
     * static constant is set before any instance exists. The hash column has no UNIQUE constraint,
     * so inserting the same event twice stores two rows that share a hash.
     */
    private final String CREATEGSFIX = "create table if not exists "
            + TABLE_FIX
            + "(_id integer primary key autoincrement,data text,hash text,upload_result text,fail_reason text,thirteenTimeL integer);";

    /**
     * fbid alone is UNIQUE, not the (fbid, uid) pair that insertFBFriendInfo looks up. A second
     * uid under an existing fbid therefore cannot get its own row.
     */
    private final String CREATEFBFRIEND = "create table if not exists "
            + TABLE_FBFRIEND
            + "(_id integer primary key autoincrement,fbid text NOT NULL UNIQUE,uid text,friends_json text);";

    /**
     * The UNIQUE NOT NULL on sdkid makes a second insertPayInfo for the same sdkId fail.
     * SQLiteDatabase.insert reports that by returning -1 rather than throwing, so the stored row
     * is left as it was.
     */
    private final String CREATEPAYSTATE = "create table if not exists "
            + TABLE_PAYSTATE
            + "(_id integer primary key autoincrement,sdkid text NOT NULL UNIQUE,upload_result text,payinfo_json text,pay_type text);";

    /**
     * The table name is formatted in with String.format, while fail_reason and hash stay as bind
     * arguments. Setting upload_result to '-1' is what marks a row as failed.
     */
    private final String UPDATE_FAIL = "update %s set fail_reason=?,upload_result='-1' where hash=?";

    public static final String TABLE_FIX = "TB_GSDataFix";

    public static final String TABLE_FBFRIEND = "TB_FBFriend";

    public static final String TABLE_PAYSTATE = "TB_PayState";

    /**
     * Calling getWritableDatabase here forces onCreate or onUpgrade to run during construction
     * rather than on first use. The database name and schema version both come from Params.
     */
    public DBManager(Context context) {
        super(context, Params.CONSTVALUE[94], null, Params.DB_VERSION);
        logger.info("create instance");
        getWritableDatabase();
    }

    /**
     * Asks the helper for the writable database and closes it. Any exception, including one thrown
     * while opening, is only logged.
     */
    @Override
    public void close() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 删除一条数据
     *
     */
    public synchronized void deleteOneData(String table, String hash) {
        // The table and hash are formatted into the statement template at CONSTVALUE[97] and run
        // as one statement. A failure is logged and otherwise ignored.
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = String.format(Params.CONSTVALUE[97], table, hash);
            logger.info("execute: %s", sql);
            if (db != null) {
                db.execSQL(sql);
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * All deletes run in one transaction. If any statement throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every delete in the list. An empty list commits an
     * empty transaction. Unlike deleteOneData, an exception from getWritableDatabase itself is not
     * caught here.
     */
    public synchronized void deleteMultiData(String table, List<String> hash) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (String key : hash) {
                    String sql = String.format(Params.CONSTVALUE[97], table, key);
                    db.execSQL(sql);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                logger.error("occur exception: %s", e);
            } finally {
                db.endTransaction();
                logger.info("finally end transaction");
            }
        }
    }

    /**
     * 更新一条数据
     *
     */
    public synchronized void updateOneData(String table, String hash,
                                           String fail_reason) {
        // For the v2 event table (CONSTVALUE[113]) or TABLE_FIX, the row is marked failed with its
        // reason. For example, table TB_GSDataFix, hash "abc" and reason "timeout" run UPDATE_FAIL
        // with arguments ["timeout", "abc"]. Any other table uses the template at CONSTVALUE[262]
        // with the hash formatted in, and fail_reason is not used.
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "";
            Object[] bindArgs = null;
            if (table.equals(Params.CONSTVALUE[113]) || table.equals(TABLE_FIX)) {
                sql = String.format(UPDATE_FAIL, table);
                bindArgs = new Object[]{fail_reason, hash};
            } else {
                sql = String.format(Params.CONSTVALUE[262], table, hash);
            }
            logger.info("execute: %s", sql);
            if (db != null) {
                if (bindArgs != null) {
                    db.execSQL(sql, bindArgs);
                } else {
                    db.execSQL(sql);
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 批量更新数据
     *
     */
    public synchronized void updateMultiData(String table, List<String> hash,
                                             String fail_reason) {

        // Applies the same per-table choice as updateOneData to each hash inside a single
        // transaction. Either every update in the list commits or, if one throws, none do.
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (String key : hash) {
                    String sql = "";
                    if (table.equals(Params.CONSTVALUE[113]) || table.equals(TABLE_FIX)) {
                        sql = String.format(UPDATE_FAIL, table);
                        db.execSQL(sql, new Object[]{fail_reason, key});

                    } else {
                        sql = String.format(Params.CONSTVALUE[262], table, key);
                        db.execSQL(sql);

                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                logger.error("occur exception: %s", e);
            } finally {
                db.endTransaction();
                logger.info("finally end transaction");
            }
        }
    }

    /**
     * 插入一条数据
     *
     */
    public synchronized void insert(String table, DataSDK ds) {
        // Only two table names are handled: CONSTVALUE[96] and CONSTVALUE[95]. Any other name
        // writes nothing and raises no error. The same timestamp from GameHelp.getThirteenTime is
        // used by both branches.
        try {
            SQLiteDatabase db = getWritableDatabase();
            Long thirteenTime = Long.valueOf(GameHelp.getThirteenTime());
            if (table.equals(Params.CONSTVALUE[96])) {
                ContentValues cv = new ContentValues();
                // The whole DataSDK is serialized with Gson, and the MD5 of that JSON becomes the
                // row's hash. Two beans that serialize identically therefore get the same hash.
                String data = new Gson().toJson(ds);
                String hash = MD5Util.md5Hex(data);
                cv.put(Params.CONSTVALUE[157], data);
                cv.put(Params.CONSTVALUE[204], hash);
                cv.put(Params.CONSTVALUE[125], thirteenTime);
                cv.put(Params.CONSTVALUE[237], Params.CONSTVALUE[75]);
                db.insert(table, Params.CONSTVALUE[101], cv);
            } else if (table.equals(Params.CONSTVALUE[95])) {
                // This branch stores three fixed constant pairs, then the transaction id in the
                // hash column (CONSTVALUE[204]) instead of a computed MD5. The signed and
                // encrypted data are stored as separate columns.
                ContentValues cv = new ContentValues();
                cv.put(Params.CONSTVALUE[62], Params.CONSTVALUE[77]);
                cv.put(Params.CONSTVALUE[57], Params.CONSTVALUE[78]);
                cv.put(Params.CONSTVALUE[46], Params.CONSTVALUE[79]);
                cv.put(Params.CONSTVALUE[204], ds.getTransId());
                cv.put(Params.CONSTVALUE[150], ds.getSignedData());
                cv.put(Params.CONSTVALUE[236], ds.getEncryptedData());
                cv.put(Params.CONSTVALUE[125], thirteenTime);
                cv.put(Params.CONSTVALUE[237], Params.CONSTVALUE[75]);
                db.insert(table, Params.CONSTVALUE[101], cv);
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 插入一条数据（修复用的）
     *
     */
    public synchronized void insert(GSBean gs) {
        // Stores a GSBean in TABLE_FIX as Gson JSON. Its hash is the MD5 of the event id, the
        // separator at CONSTVALUE[232] and the bean's thirteenTime. The same event at the same
        // time always yields the same hash, which updateOneData and deleteOneData later match on.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            String data = new Gson().toJson(gs);
            String hash = MD5Util.md5Hex(String.valueOf(gs.getEventId())
                    + Params.CONSTVALUE[232] + gs.getThirteenTime());
            cv.put(Params.CONSTVALUE[157], data);
            cv.put(Params.CONSTVALUE[204], hash);
            cv.put(Params.CONSTVALUE[237], Params.CONSTVALUE[75]);
            cv.put(Params.CONSTVALUE[263], Long.valueOf(gs.getThirteenTime()));
            db.insert(TABLE_FIX, Params.CONSTVALUE[101], cv);
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 添加payinfo 信息
     */
    public synchronized void insertPayInfo(UserOrder data) {
        // Each new order is stored with upload_result "0". updatePayInfo later changes it to "1".
        // The full UserOrder is kept as JSON, and sdkid and pay_type are also stored as separate
        // columns for lookups.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            String s = new Gson().toJson(data);
            cv.put("payinfo_json", s);
            cv.put("sdkid", data.getSdkId());
            cv.put("upload_result", "0");
            cv.put("pay_type", data.getPayType());
            db.insert(TABLE_PAYSTATE, Params.CONSTVALUE[101], cv);
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 获取支付结果
     */
    public synchronized UserOrder getPayInfo(String sdkId) {
        // Returns null when the query fails, when no row matches sdkId, or when the stored JSON
        // cannot be turned into an order.
        UserOrder userOrder = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select * from " + TABLE_PAYSTATE + " where sdkid=?";
            sql = GameHelp.transferAlaboNumber(sql);
            logger.info("execute: %s", sql);
            Cursor cursor = db.rawQuery(sql, new String[]{sdkId});
            if (cursor != null) {
                try {
                    // Only the first matching row is read. The stored upload_result column
                    // overwrites any upload result inside the JSON. If payinfo_json is null, Gson
                    // returns null and the following setUploadResult call throws. The inner catch
                    // swallows that, so the method still returns null.
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        String payInfo = cursor.getString(cursor
                                .getColumnIndex("payinfo_json"));
                        String uploadResult = cursor.getString(cursor
                                .getColumnIndex("upload_result"));
                        userOrder = new Gson().fromJson(payInfo,
                                UserOrder.class);
                        userOrder.setUploadResult(uploadResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
        return userOrder;
    }

    /**
     * 按支付类型删除payinfo
     */
    public synchronized void deletePayInfo(String sdkId) {
        // The argument is matched against the pay_type column, not sdkid. Every order sharing that
        // value is removed. A value that matches nothing deletes nothing and is not reported.
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "delete from " + TABLE_PAYSTATE
                    + " where pay_type=?";
            logger.info("execute: %s", sql);
            if (db != null) {
                db.execSQL(sql, new Object[]{sdkId});
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }

    }

    /**
     * 更新payinfo结果
     */
    public synchronized void updatePayInfo(String sdkId) {
        // Sets upload_result to '1' for the given sdkId, so getPayInfo reports it from then on. If
        // no row exists, nothing changes.
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "update " + TABLE_PAYSTATE
                    + " set upload_result='1' where sdkid=?";
            logger.info("execute: %s", sql);
            if (db != null) {
                db.execSQL(sql, new Object[]{sdkId});
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * fb 好友关系信息
     */
    public synchronized void insertFBFriendInfo(String uid, String fbid,
                                                String fbfriendinfo) {
        // Works as an upsert on the (fbid, uid) pair. If a row exists, its friends_json is
        // replaced. Otherwise a new row is inserted. Because fbid alone is UNIQUE, inserting a new
        // uid for an fbid that already has a row makes insert return -1, and the old row stays
        // unchanged.
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select * from " + TABLE_FBFRIEND
                    + " where fbid=? and uid=?";
            sql = GameHelp.transferAlaboNumber(sql);
            logger.info("execute: %s", sql);
            Cursor cursor = db.rawQuery(sql, new String[]{fbid, uid});
            try {
                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        logger.info("database already exist");
                        db.execSQL("update " + TABLE_FBFRIEND
                                + " set friends_json=? where fbid=? and uid=?",
                                new Object[]{fbfriendinfo, fbid, uid});
                    } else {
                        logger.warn("database not exist");
                        ContentValues cv = new ContentValues();
                        cv.put("fbid", fbid);
                        cv.put("uid", uid);
                        cv.put("friends_json", fbfriendinfo);
                        db.insert(TABLE_FBFRIEND, Params.CONSTVALUE[101], cv);
                    }
                } else {
                    logger.warn("database not exist");
                    ContentValues cv = new ContentValues();
                    cv.put("fbid", fbid);
                    cv.put("uid", uid);
                    cv.put("friends_json", fbfriendinfo);
                    db.insert(TABLE_FBFRIEND, Params.CONSTVALUE[101], cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("occur exception: %s", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 获取fb 好友关系
     */
    public synchronized String getFbFriendsJson(String uid, String fbid) {
        // Returns the friends_json of the first row matching both fbid and uid. It returns null
        // when there is no such row, when the stored value is null, or when the query fails.
        String jsonData = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select * from " + TABLE_FBFRIEND
                    + " where fbid=? and uid=?";
            sql = GameHelp.transferAlaboNumber(sql);
            logger.info("execute: %s", sql);
            Cursor cursor = db.rawQuery(sql, new String[]{fbid, uid});
            if (cursor != null) {
                try {
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        jsonData = cursor.getString(cursor
                                .getColumnIndex("friends_json"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("occur exception: %s", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
        return jsonData;

    }

    /**
     * gs 上传数据
     *
     */
    public synchronized void insertGSV2(UploadDataBean gs) {
        // Mirrors insert(GSBean) for UploadDataBean. The hash and time column use the bean's
        // eventTime, and the row goes into the v2 table at CONSTVALUE[113] rather than TABLE_FIX.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            String data = new Gson().toJson(gs);
            String hash = MD5Util.md5Hex(String.valueOf(gs.getEventId())
                    + Params.CONSTVALUE[232] + gs.getEventTime());
            cv.put(Params.CONSTVALUE[157], data);
            cv.put(Params.CONSTVALUE[204], hash);
            cv.put(Params.CONSTVALUE[237], Params.CONSTVALUE[75]);
            cv.put(Params.CONSTVALUE[263], Long.valueOf(gs.getEventTime()));
            db.insert(Params.CONSTVALUE[113], Params.CONSTVALUE[101], cv);
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
    }

    /**
     * 查询本地数据库表
     */
    public synchronized Cursor queryTable(String table, boolean isV2) {

        // Nothing here is caught, so a failed open or query throws to the caller. The caller owns
        // the returned cursor and must close it. The lock is held only while the query is built
        // and run, not while the caller reads rows.
        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "";
        // One of four templates is chosen. isV2 picks the v2 or the older pair, and the table name
        // picks the event or fix variant within that pair. Each template is formatted with the
        // table name and KarmaSDK's first login time.
        if (isV2) {
            if (table.equals(Params.CONSTVALUE[113]) || table.equals(TABLE_FIX)) {
                sql = String.format(Params.CONSTVALUE[265], table, KarmaSDK
                        .getInstance().getFirstLoginTime());
            } else {
                sql = String.format(Params.CONSTVALUE[209], table, KarmaSDK
                        .getInstance().getFirstLoginTime());
            }
        } else {
            if (table.equals(Params.CONSTVALUE[113]) || table.equals(TABLE_FIX)) {
                sql = String.format(Params.CONSTVALUE[266], table, KarmaSDK
                        .getInstance().getFirstLoginTime());
            } else {
                sql = String.format(Params.CONSTVALUE[239], table, KarmaSDK
                        .getInstance().getFirstLoginTime());
            }

        }
        sql = GameHelp.transferAlaboNumber(sql);
        logger.info("execute: %s", sql);
        cur = db.rawQuery(sql, null);
        return cur;

    }

    /**
     * 将类型解析为整数，失败时返回 -1
     */
    public synchronized int getGamePushIndex(String type, boolean isGM) {
        // For example, "12" gives 12, while "abc" or null makes Integer.valueOf throw, so the
        // method returns -1.
        int num = -1;
        try {
            num = Integer.valueOf(type);
        } catch (Exception e) {
            logger.error("occur exception: %s", e);
        }
        return num;
    }

    /**
     * 查询gamepushid 的最新一条
     */
    public synchronized int queryGamePushid(String isGM) {

        // Exceptions from opening the database or running the query are not caught and reach the
        // caller. Only errors while reading rows are logged.
        SQLiteDatabase db = getReadableDatabase();
        String sql = String.format(Params.CONSTVALUE[317], isGM);
        sql = GameHelp.transferAlaboNumber(sql);
        logger.debug("execute: %s", sql);
        Cursor cur = db.rawQuery(sql, null);
        int pushId = -1;
        if (cur != null) {
            try {
                // Walks every row, and the last non-empty value of CONSTVALUE[201] wins, so the
                // result depends on the order the query returns. If a value is not numeric, the
                // loop stops. The result is then the last value parsed before it, or -1 if none
                // was.
                while (cur.moveToNext()) {
                    String temp = cur.getString(cur
                            .getColumnIndex(Params.CONSTVALUE[201]));
                    if (!TextUtils.isEmpty(temp)) {
                        pushId = Integer.valueOf(temp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("occur exception: %s", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }

        }
        return pushId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs seven create statements in order. A SQLException stops the rest and is only logged.
        // Because onCreate still returns normally, the helper records the current version, and
        // onUpgrade will not run these statements later.
        try {
            db.execSQL(Params.CONSTVALUE[100]);
            db.execSQL(Params.CONSTVALUE[111]);
            db.execSQL(Params.CONSTVALUE[114]);
            db.execSQL(Params.CONSTVALUE[316]);
            db.execSQL(CREATEGSFIX);
            db.execSQL(CREATEFBFRIEND);
            db.execSQL(CREATEPAYSTATE);
        } catch (SQLException e) {
            logger.error("occur exception: %s", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.info("oldVersion: %s, newVersion: %s", oldVersion, newVersion);
        // The checks are cumulative and not else-if, so a database is carried through every later
        // step. For example, oldVersion 5 runs the blocks for 5, 6 and 7 and creates the fix,
        // friend and pay tables. oldVersion 1 runs every block.
        if (oldVersion == 1) {
            logger.debug("sql: %s", Params.CONSTVALUE[233]);
            db.execSQL(Params.CONSTVALUE[233]);
        }
        // This block holds fourteen statements from Params. Only the first three are logged, but
        // all of them run. If any statement throws, the exception is not caught here, so the
        // upgrade fails.
        if (oldVersion <= 2) {
            logger.debug("sql: %s", Params.CONSTVALUE[235]
                    + Params.CONSTVALUE[248] + Params.CONSTVALUE[249]);
            db.execSQL(Params.CONSTVALUE[235]);
            db.execSQL(Params.CONSTVALUE[248]);
            db.execSQL(Params.CONSTVALUE[249]);
            db.execSQL(Params.CONSTVALUE[252]);
            db.execSQL(Params.CONSTVALUE[253]);
            db.execSQL(Params.CONSTVALUE[254]);
            db.execSQL(Params.CONSTVALUE[255]);
            db.execSQL(Params.CONSTVALUE[256]);
            db.execSQL(Params.CONSTVALUE[257]);
            db.execSQL(Params.CONSTVALUE[258]);
            db.execSQL(Params.CONSTVALUE[259]);
            db.execSQL(Params.CONSTVALUE[260]);
            db.execSQL(Params.CONSTVALUE[261]);
            db.execSQL(Params.CONSTVALUE[264]);
        }
        if (oldVersion <= 3) {
            logger.debug("sql: %s", Params.CONSTVALUE[316]);
            db.execSQL(Params.CONSTVALUE[316]);
        }
        if (oldVersion <= 4) {
            logger.debug("sql: %s", Params.CONSTVALUE[316]);
            db.execSQL(Params.CONSTVALUE[316]);
        }
        // The three create statements below all use "if not exists". Running them again against a
        // database that already has these tables changes nothing.
        if (oldVersion <= 5) {
            logger.debug("sql: %s", CREATEGSFIX);
            db.execSQL(CREATEGSFIX);
        }
        if (oldVersion <= 6) {
            logger.debug("sql: %s", CREATEFBFRIEND);
            db.execSQL(CREATEFBFRIEND);
        }
        if (oldVersion <= 7) {
            logger.debug("sql: %s", CREATEPAYSTATE);
            db.execSQL(CREATEPAYSTATE);
        }
    }
}
