/*
 * Queues chunk tasks on a single-thread executor, so they run one at a time in the order they were
 * added. addTask tells the listener onReady on the caller's thread and hands the work to runTask.
 * runTask calls onStart, runs the handler, and reports onFinished or, on any exception, onError.
 */
package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs chunk tasks one after another on its own thread, telling each task's listener of its steps.
 */
public class ChunkTaskManager {
    private static final String TAG = "ChunkTaskManager";

    /**
     * The code onError reports when the handler failed.
     */
    public static final int ERROR_HANDLE_FAILED = -1;

    private static final ChunkTaskManager INSTANCE = new ChunkTaskManager();

    /**
     * There is a single worker, so a long task holds up every task queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ChunkTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(final ChunkTask task) {
        LogHelper.d(TAG, "addTask " + task.describe());
        final ChunkTaskListener listener = task.getListener();
        if (listener != null) {
            listener.onReady(task);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task, listener);
            }
        });
    }

    private void runTask(ChunkTask task, ChunkTaskListener listener) {
        if (listener != null) {
            listener.onStart(task);
        }
        // A null handler throws NullPointerException here. It is caught and reported as
        // ERROR_HANDLE_FAILED like any other handler failure.
        try {
            task.getHandler().handle(task);
        } catch (Exception e) {
            LogHelper.w(TAG, e);
            if (listener != null) {
                listener.onError(ERROR_HANDLE_FAILED, task, e);
            }
            return;
        }
        if (listener != null) {
            listener.onFinished(task);
        }
    }
}
