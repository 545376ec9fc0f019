/*
 * Keeps success and fail counts per host, ip and connect type in one SQLite table. Every insert
 * and update stamps update_time with the current time through values(), and queryAll and
 * clearExpired filter on that text. Callers pass bounds made by formatTime, so the text comparison
 * follows time order. The update time is written but never read back into IpConnectInfo.
 */
package com.lanrato.riversdk.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.core.net.dns.model.IpConnectInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The connect records of host IPs in SQLite, one row per host, ip and connect type, with the time
 * of its last change ("yyyy-MM-dd HH:mm:ss", so times compare as text).
 */
public class ConnectInfoStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "river_sdk_connect.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ip_connect_info";
    /**
     * The order matters: read() takes the fields by index 0 to 4.
     */
    private static final String[] COLUMNS = {"host", "ip", "connect_type", "success_times", "fail_times"};

    public ConnectInfoStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The text form of a time, as the update times are kept.
     */
    public static String formatTime(long timeMillis) {
        // A new format is made on each call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps the digits ASCII. The zero-padded, fixed-width fields make text order
        // match time order, in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key keeps one row per host, ip and connect type.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (host TEXT, ip TEXT, connect_type INTEGER,"
                + " success_times INTEGER, fail_times INTEGER, update_time TEXT,"
                + " PRIMARY KEY (host, ip, connect_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public IpConnectInfo query(String host, String ip, int connectType) {
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "host = ? AND ip = ? AND connect_type = ?",
                new String[]{host, ip, String.valueOf(connectType)}, null, null, null);
        try {
            // No matching row gives null.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void insert(IpConnectInfo info) {
        // Replaces an existing row with the same key, so a repeated insert does not fail.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(IpConnectInfo info) {
        // Changes nothing when the row does not exist yet; insert creates it.
        getWritableDatabase().update(TABLE, values(info), "host = ? AND ip = ? AND connect_type = ?",
                new String[]{info.getHost(), info.getIp(), String.valueOf(info.getConnectType())});
    }

    /**
     * The records changed at or after latestValidTime.
     */
    public List<IpConnectInfo> queryAll(String latestValidTime) {
        List<IpConnectInfo> list = new ArrayList<IpConnectInfo>();
        // latestValidTime must have formatTime's form, since the comparison is on text.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "update_time >= ?",
                new String[]{latestValidTime}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Removes every record.
     */
    public void deleteTable() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Removes the records last changed before beforeDate.
     */
    public void clearExpired(String beforeDate) {
        // Only strictly older rows go; a row stamped exactly at beforeDate stays, matching
        // queryAll's >=.
        getWritableDatabase().delete(TABLE, "update_time < ?", new String[]{beforeDate});
    }

    private static ContentValues values(IpConnectInfo info) {
        ContentValues values = new ContentValues();
        values.put("host", info.getHost());
        values.put("ip", info.getIp());
        values.put("connect_type", info.getConnectType());
        values.put("success_times", info.getSuccessTimes());
        values.put("fail_times", info.getFailTimes());
        // Stamped here, so every write refreshes the time that queryAll and clearExpired go by.
        values.put("update_time", formatTime(System.currentTimeMillis()));
        return values;
    }

    private static IpConnectInfo read(Cursor cursor) {
        IpConnectInfo info = new IpConnectInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
        info.setSuccessTimes(cursor.getInt(3));
        info.setFailTimes(cursor.getInt(4));
        return info;
    }
}
