package com.valnonor.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background threads for requests and other blocking work. */
public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
