/*
 * Receives a chunk task's steps from ChunkTaskManager. onReady arrives on the thread that added
 * the task; onStart, progress, and then onFinished or onError arrive on the worker thread.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * Told of a chunk task's steps by ChunkTaskManager.
 */
public interface ChunkTaskListener {

    void onReady(ChunkTask task);

    void onStart(ChunkTask task);

    void onProgress(long completedSize, long totalSize);

    void onFinished(ChunkTask task);

    void onError(int errorCode, ChunkTask task, Exception e);

    void onStop(ChunkTask task);
}
