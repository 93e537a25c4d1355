/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
    private static final ExecutorManager INSTANCE = new ExecutorManager();

    /** One worker, so the frames of a recognition keep their order. */
    private final ThreadPoolExecutor recognitionThread =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "recognition");
                t.setDaemon(true);
                return t;
            });

    public static ExecutorManager build() { return INSTANCE; }

    public ThreadPoolExecutor getRecognitionThread() { return recognitionThread; }
}
