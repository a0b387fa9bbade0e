/*
 * Runs submitted tasks one at a time, in submission order, on a single shared background thread.
 */
package com.jalnoren.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台单线程执行器
 */
public class ThreadManager {

    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void run(Runnable runnable) {
        // The executor has one worker, so a long-running task delays every task queued after it.
        executor.execute(runnable);
    }
}
