/*
 * Bundles a chunked network job: its name, type, target URL, the BaseTaskHandler that does the
 * work, and the listener that ChunkTaskManager informs. Instances come only from Builder, since
 * the constructor is private. The handler reports progress back through notifyProgress, which
 * passes it to the listener.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * A piece of chunked network work (type 1: an upload in parts to targetUrl), run by
 * ChunkTaskManager through its handler.
 */
public class ChunkTask {
    private String name;
    private int type;
    private String targetUrl;
    private BaseTaskHandler handler;
    private ChunkTaskListener listener;

    private ChunkTask() {
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public ChunkTaskListener getListener() {
        return listener;
    }

    /**
     * Delegates to the handler, so the path is null until a handler is set.
     */
    public String getFilePath() {
        return handler == null ? null : handler.getFilePath();
    }

    /**
     * Passes the handler's progress on to the listener.
     */
    public void notifyProgress(long completedSize, long totalSize) {
        // A task built without a listener drops its progress reports.
        if (listener != null) {
            listener.onProgress(completedSize, totalSize);
        }
    }

    public String describe() {
        return "ChunkTask{name=" + name + ", type=" + type + ", targetUrl=" + targetUrl
                + ", file=" + getFilePath() + "}";
    }

    public static class Builder {
        /**
         * Each Builder wraps one task and every setter writes into it directly, so build() returns
         * that same instance. Setting a field after build() changes the task already handed out.
         */
        private final ChunkTask task = new ChunkTask();

        public Builder setName(String name) {
            task.name = name;
            return this;
        }

        public Builder setType(int type) {
            task.type = type;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            task.targetUrl = targetUrl;
            return this;
        }

        public Builder setHandler(BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public Builder setTaskHandlerListener(ChunkTaskListener listener) {
            task.listener = listener;
            return this;
        }

        public ChunkTask build() {
            return task;
        }
    }
}
