package com.lanrato.riversdk.core.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * The SDK's log database: LogHelper's lines are kept here (from init on) until they go up with a
 * log upload.
 */
public class LogDatabase extends SQLiteOpenHelper {
    private static final String TAG = "LogDatabase";
    private static final String DB_NAME = "river_sdk_log.db";
    private static final int DB_VERSION = 1;
    private static final String LOG_DIR = "riversdk_log";

    private static volatile LogDatabase instance;

    private final Context context;
    private final LogRecordStore store;

    private LogDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        this.store = new LogRecordStore(this);
    }

    /**
     * Opens the database for the application context; a later call with another context (a new
     * application) opens it anew.
     */
    public static synchronized void init(Context context) {
        if (instance == null || instance.context != context) {
            instance = new LogDatabase(context);
        }
    }

    /**
     * Null before init.
     */
    public static LogDatabase getInstance() {
        return instance;
    }

    /**
     * Keeps one log line; does nothing before init. Logging never fails its caller: a line the
     * database cannot take is left out.
     */
    public static void record(int priority, String tag, String msg) {
        LogDatabase database = instance;
        if (database != null) {
            try {
                database.store.insert(priority, tag, msg);
            } catch (RuntimeException e) {
                Log.w(TAG, "log line not kept: " + e);
            }
        }
    }

    public LogRecordStore getStore() {
        return store;
    }

    /**
     * The folder the log files to upload are written to.
     */
    public File getLogDir() {
        return new File(context.getFilesDir(), LOG_DIR);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LogRecordStore.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
