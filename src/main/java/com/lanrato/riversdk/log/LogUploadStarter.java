/*
 * Runs the log upload flow off the calling thread. start() opens LogDatabase, then on TaskExecutor
 * asks the server for an upload and hands it to LogStrategy, either for Wi-Fi scheduling or for
 * automatic upload. pendingUploadId ties start() and resume() to a log file left in the log
 * folder, whose name carries the upload id. ResumeListener only logs a resumed upload's progress
 * and cleans up when it finishes.
 */
package com.lanrato.riversdk.log;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.log.beans.UploadInfo;
import com.lanrato.riversdk.core.log.db.LogDatabase;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;

import java.io.File;

/**
 * Starts the SDK's log upload at init: opens the log database (LogHelper's lines are kept from then
 * on), asks the server to create an upload (naming the upload whose file was left unfinished, if
 * any) and, when the server allows it, uploads at once, or once on Wi-Fi when its settings say so.
 * resume() goes on with an unfinished upload.
 */
public class LogUploadStarter {
    private static final String TAG = "LogUploadStarter";
    private static final String LOG_SUFFIX = ".log";

    public static void start(final Context context) {
        // Must come first: pendingUploadId and the Wi-Fi path both go through
        // LogDatabase.getInstance(). The application context keeps the database from holding an
        // activity.
        LogDatabase.init(context.getApplicationContext());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The network request runs on TaskExecutor, not on the caller's thread; "" is sent
                // when no file is waiting.
                UploadInfo info = LogRequestUtils.createUpload(pendingUploadId());
                // Any value other than 1 stops the flow here, with the server's message in the
                // log.
                if (info.getIsAllowed() != 1) {
                    LogHelper.i(TAG, "log upload not started: " + info.getMsg());
                    return;
                }
                UploadConfig config = info.getConfig();
                // A missing config takes the automatic path, as does a wifi-only value other than
                // 1.
                if (config != null && config.getWifiOnly() == 1) {
                    LogStrategy.scheduleWifiUpload(LogDatabase.getInstance().getStore(), config, info);
                } else {
                    LogStrategy.initAutoUpload(context, info);
                }
            }
        });
    }

    /**
     * Goes on with the upload whose file is still there, if any.
     */
    public static void resume() {
        // Nothing happens when no .log file is waiting in the folder.
        if (!pendingUploadId().isEmpty()) {
            LogStrategy.resumeUpload(new ResumeListener());
        }
    }

    /**
     * The id of the upload whose file is waiting in the log folder, or "".
     */
    private static String pendingUploadId() {
        LogDatabase database = LogDatabase.getInstance();
        // A missing database, or a folder that listFiles cannot read, both end in "".
        File[] files = database == null ? null : database.getLogDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(LOG_SUFFIX)) {
                    // The first match wins, in the listing order the file system gives; "abc.log"
                    // yields "abc".
                    return file.getName().substring(0, file.getName().length() - LOG_SUFFIX.length());
                }
            }
        }
        return "";
    }

    private static class ResumeListener implements ChunkTaskListener {
        @Override
        public void onReady(ChunkTask task) {
            LogHelper.d(TAG, "resume onReady " + task.describe());
        }

        @Override
        public void onStart(ChunkTask task) {
            LogHelper.d(TAG, "resume onStart " + task.describe());
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            LogHelper.d(TAG, "resume onProgress " + completedSize + "/" + totalSize);
        }

        @Override
        public void onFinished(ChunkTask task) {
            LogHelper.i(TAG, "resume onFinished " + task.describe());
            // The file is deleted once all its parts are up, so pendingUploadId no longer finds
            // it. After an error or a stop the file stays for the next resume.
            LogStrategy.deleteFile(task.getFilePath());
            task.getHandler().release();
        }

        @Override
        public void onError(int errorCode, ChunkTask task, Exception e) {
            LogHelper.w(TAG, "resume onError code=" + errorCode + " " + task.describe() + ": " + e);
        }

        @Override
        public void onStop(ChunkTask task) {
            LogHelper.d(TAG, "resume onStop " + task.describe());
        }
    }
}
