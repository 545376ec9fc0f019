/*
 * Wraps one SQLite table of log lines: insert adds a row stamped with the current time, and
 * moveToFile reads all rows in id order, writes them as text, then deletes what it wrote. The
 * helper given at construction owns the database, and its onCreate runs CREATE_TABLE.
 */
package com.lanrato.riversdk.core.log.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log lines of LogDatabase: added one by one, and moved out into a file for an upload.
 */
public class LogRecordStore {
    private static final String TABLE = "log_record";

    /**
     * AUTOINCREMENT keeps ids growing and never reused, which moveToFile relies on when it deletes
     * by id range.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, priority INTEGER, tag TEXT, msg TEXT)";

    private final SQLiteOpenHelper helper;

    LogRecordStore(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insert(int priority, String tag, String msg) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("priority", priority);
        values.put("tag", tag);
        values.put("msg", msg);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Writes every kept line to the file, one per line, and removes those lines from the store.
     * Returns how many lines were written.
     */
    public synchronized int moveToFile(File file) throws IOException {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A new formatter per call because SimpleDateFormat is not thread-safe; the US locale
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        File dir = file.getParentFile();
        // If the folder cannot be made, the FileOutputStream below throws IOException.
        if (dir != null) {
            dir.mkdirs();
        }
        int count = 0;
        // lastId stays 0 when the table is empty, so the delete matches no row since ids start at
        // 1.
        long lastId = 0;
        Cursor cursor = db.query(TABLE, new String[]{"id", "time", "priority", "tag", "msg"},
                null, null, null, null, "id");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                // For example priority 4, tag Net and msg hi give the line "<time> 4/Net: hi".
                writer.write(format.format(new Date(cursor.getLong(1))) + " " + cursor.getInt(2) + "/"
                        + cursor.getString(3) + ": " + cursor.getString(4) + "\n");
                count++;
            }
        } finally {
            // The cursor is closed even when writing fails; the exception then leaves before the
            // delete, so no line is lost.
            cursor.close();
        }
        // Deleting up to the last id written removes only lines that reached the file.
        db.delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
        return count;
    }
}
