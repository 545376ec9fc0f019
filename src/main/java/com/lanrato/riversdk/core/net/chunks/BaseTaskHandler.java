package com.lanrato.riversdk.core.net.chunks;

/**
 * Does the work of a chunk task (for instance sending a file in parts) on ChunkTaskManager's thread.
 */
public abstract class BaseTaskHandler {

    /**
     * The file the task works on.
     */
    public abstract String getFilePath();

    /**
     * Runs the task to its end, reporting progress through task.notifyProgress; an exception
     * fails the task.
     */
    public abstract void handle(ChunkTask task) throws Exception;

    /**
     * Frees what the handler holds once its task is over.
     */
    public void release() {
    }
}
