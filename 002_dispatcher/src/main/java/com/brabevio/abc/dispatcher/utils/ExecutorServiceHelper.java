package com.brabevio.abc.dispatcher.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread pool for the whole process, for parsing answers and running work tasks.
 */
public class ExecutorServiceHelper {
    /**
     * A cached pool makes new threads as needed, so a task that blocks does not hold up the
     * others.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private ExecutorServiceHelper() {
    }

    /**
     * Holder class: the instance is made on the first getInstance call, and class loading makes
     * that thread-safe.
     */
    private static class Instance {
        static ExecutorServiceHelper instance = new ExecutorServiceHelper();
    }

    public static ExecutorServiceHelper getInstance() {
        return Instance.instance;
    }

    public void execRun(Runnable runnable) {
        executorService.execute(runnable);
    }
}
