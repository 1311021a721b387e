/*
 * Lazily creates one shared instance holding a single fixed-size pool, which is handed out
 * unchanged to every caller.
 */
package com.zenvatix.siobase.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared thread pools of the app.
 */
public class DefaultExecutorSupplier {

    private static DefaultExecutorSupplier sInstance;

    private final ThreadPoolExecutor mForLightWeightBackgroundTasks;

    private DefaultExecutorSupplier() {
        // Two threads per processor, e.g. 8 on four cores; core and maximum sizes are equal, so
        // the thread count is fixed.
        int threads = Runtime.getRuntime().availableProcessors() * 2;
        // The unbounded queue makes surplus tasks wait instead of being rejected.
        mForLightWeightBackgroundTasks = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Synchronized so racing first calls still create only one instance.
     */
    public static synchronized DefaultExecutorSupplier getInstance() {
        if (sInstance == null) sInstance = new DefaultExecutorSupplier();
        return sInstance;
    }

    /**
     * Pool for short background work (queries, small computations).
     */
    public ExecutorService forLightWeightBackgroundTasks() {
        return mForLightWeightBackgroundTasks;
    }
}
