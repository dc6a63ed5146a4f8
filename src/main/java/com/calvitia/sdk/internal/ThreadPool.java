/*
 * One cached pool shared by the environment: threads are made on demand and reused when idle, and
 * each is a daemon, so it never keeps the process alive.
 */
package com.calvitia.sdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The virtual environment's shared worker threads. */
public final class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "calvitia-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPool() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
