/*
 * Starts chunked log uploads by wrapping an upload handler and a listener in a ChunkTask aimed at
 * the upload-part endpoint, then queueing that task on ChunkTaskManager. initAutoUpload prepares
 * the log database and, when given an UploadInfo, caches it and starts uploading at once.
 * resumeUpload reuses the cached info and does nothing until it is set. scheduleWifiUpload instead
 * registers a job that the scheduler runs under a Wi-Fi network condition, and the LogUploadTask
 * is built only when that job runs. The listeners log every event, and on finish they delete the
 * uploaded file and release the handler.
 */
package com.lanrato.riversdk.log;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.jobservice.JobScheduler;
import com.lanrato.riversdk.core.jobservice.RiverJob;
import com.lanrato.riversdk.core.jobservice.builder.JobBuilder;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.log.beans.UploadInfo;
import com.lanrato.riversdk.core.log.db.LogDatabase;
import com.lanrato.riversdk.core.log.db.LogRecordStore;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;

import java.lang.ref.WeakReference;

/**
 * 上传策略
 */
public class LogStrategy {
    private static final String TAG = "LogStrategy";
    /**
     * Set only by initAutoUpload and read by resumeUpload. It is shared by all callers.
     */
    private static UploadInfo cachedUploadInfo;

    private static void startUpload(BaseTaskHandler handler, ChunkTaskListener listener) {
        ChunkTask task = new ChunkTask.Builder()
                .setName("uploadLog")
                .setType(1)
                .setTargetUrl(LogServer.url(ApiEndpoints.UPLOAD_PART))
                .setHandler(handler)
                .setTaskHandlerListener(listener)
                .build();

        ChunkTaskManager.getInstance().addTask(task);
    }

    /**
       初始化日志数据库，缓存上传信息并开始上传
     */
    public static void initAutoUpload(Context context, UploadInfo requestResult) {
        LogHelper.d(TAG, "savlageLog context=" + context + " requestResult=" + requestResult);
        // The database is initialised before the null check, so it is ready even when no upload
        // starts.
        LogDatabase.init(context.getApplicationContext());
        if (requestResult == null) {
            return ;
        }

        cachedUploadInfo = requestResult;
        startUpload(new PartUploadHandler(requestResult), new TaggedTaskListener("InitAutoUpload"));
    }

    public static void resumeUpload(ChunkTaskListener listener) {
        if (cachedUploadInfo == null) {
            return;
        }

        // A new handler is built for each resume from the same cached info.
        startUpload(new PartUploadHandler(cachedUploadInfo), listener);
    }

    /**
     * 上传会在wifi情况下自动开始
     */
    public static void scheduleWifiUpload(final LogRecordStore store, final UploadConfig config, final UploadInfo uploadInfo) {
        JobBuilder builder = new JobBuilder();
        builder.setNetWorkType(JobScheduler.NETWORK_TYPE_WIFI);
        builder.setJob(new RiverJob("WifiUpload") {
            @Override
            public void run() {
                // The task is created inside run, so store, config and uploadInfo are captured at
                // scheduling time but used only when the job runs.
                UploadTask uploadTask = new LogUploadTask(uploadInfo);
                uploadTask.setStore(store);
                uploadTask.setUploadConfig(config);
                // Passing the job lets the listener tell it when the upload ends.
                startUpload(uploadTask, new RiverJobListener(this, "WifiUpload"));
            }
        });
        JobScheduler.getInstance().schedule(builder.build(), null);
    }

    public static void deleteFile(String path) {
        FileUtils.delete(path);
    }

    private static class TaggedTaskListener implements ChunkTaskListener {
        private String tag;
        public TaggedTaskListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onStart(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onStart task=" + task.describe());
        }

        @Override
        public void onFinished(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onFinished task=" + task.describe());
            //删除日志点文件
            LogStrategy.deleteFile(task.getFilePath());
            task.getHandler().release();
        }

        @Override
        public void onError(int errorCode, ChunkTask task, Exception e) {
            Log.w(TAG, "[" + tag + "] onError code=" + errorCode);
            Log.w(TAG, "[" + tag + "] onError task=" + task.describe());
            Log.w(TAG, "[" + tag + "] onError Exception=" + e.getMessage());
        }

        @Override
        public void onStop(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onStop task=" + task.describe());
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            Log.i(TAG, "[" + tag + "] onProgress completedSize="+completedSize+" totalSize="+totalSize);
        }

        @Override
        public void onReady(ChunkTask task) {
            Log.i(TAG, "[" + tag + "] onReady task=" + task.describe());
        }
    }

    private static class RiverJobListener extends  TaggedTaskListener {
        /**
         * Held weakly so a pending upload does not keep the job alive. If the job has been
         * collected, no notification is sent.
         */
        private WeakReference<RiverJob> riverJobRef;

        public RiverJobListener(RiverJob job, String tag) {
            super(tag);

            riverJobRef = new WeakReference<RiverJob>(job);
        }

        @Override
        public void onFinished(ChunkTask task) {
            if (riverJobRef.get() != null && riverJobRef.get().getListener() != null) {
                riverJobRef.get().getListener().onFinished();
            }
            super.onFinished(task);
        }

        @Override
        public void onError(int errorCode, ChunkTask task, Exception e) {
            // An error also reports onFinished to the job, so the job ends either way. The file is
            // kept because super.onError only logs.
            if (riverJobRef.get() != null && riverJobRef.get().getListener() != null) {
                riverJobRef.get().getListener().onFinished();
            }
            super.onError(errorCode, task, e);
        }
    }
}
