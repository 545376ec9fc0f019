/*
 * Each execute reuses an idle thread or starts a new one, with no upper bound on threads.
 */
package com.jaltevia.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background pool for the SDK's report requests.
 */
public class KarmaThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
