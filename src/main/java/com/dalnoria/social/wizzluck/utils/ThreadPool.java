/*
 * A single process-wide instance wraps one fixed executor, and tasks passed to execute run on it.
 * Worker lets subclasses supply command() as the task body.
 */
package com.dalnoria.social.wizzluck.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ThreadPool ourInstance = new ThreadPool();
    private ExecutorService mExecutor;

    public static ThreadPool getInstance() {
        return ourInstance;
    }

    private ThreadPool() {
        // Five threads run tasks, and extra tasks wait in the executor's queue. After shutdown,
        // new tasks are rejected.
        mExecutor = Executors.newFixedThreadPool(5);
    }

    public abstract static class Worker implements Runnable {
        @Override
        public void run() {
            command();
        }

        public abstract void command();
    }

    public void execute(Runnable worker) {
        mExecutor.execute(worker);
    }

    public void shutdown() {
        mExecutor.shutdown();
    }
}
