/*
 * A process-wide singleton owns three executors created once at class load, and callers choose one
 * by the method they call. No method here shuts them down.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Where the SDK runs its work: a background pool, a single thread for start-up work (run in the
 * order given), and the main thread for delayed work.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * The cached pool creates threads on demand and reuses idle ones, so many execute calls can
     * run at the same time.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * With a single worker, one start-up task must finish before the next begins.
     */
    private final ExecutorService initExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so delayed tasks run on the UI thread whatever thread schedules
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /**
     * Runs on the main thread after delayMillis.
     */
    public void executeDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void executeOnInit(Runnable runnable) {
        initExecutor.execute(runnable);
    }

    /**
     * Runs the callable on the given executor, or on the background pool when it is null.
     */
    public <T> Future<T> submit(Callable<T> callable, ExecutorService executor) {
        return (executor != null ? executor : pool).submit(callable);
    }
}
