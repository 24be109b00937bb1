/*
 * Lazily creates one shared fixed pool of three threads and hands the same instance to every
 * caller.
 */
package com.android.jiajuol.commonlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker threads for blocking jobs such as downloads.
 */
public class ThreadPool {

    private static ExecutorService multipleThreadPool;

    /**
     * synchronized stops two first callers from each creating a pool. Jobs beyond three running
     * ones wait in the pool's queue.
     */
    public static synchronized ExecutorService getMultipleThreadPool() {
        if (multipleThreadPool == null) {
            multipleThreadPool = Executors.newFixedThreadPool(3);
        }
        return multipleThreadPool;
    }
}
