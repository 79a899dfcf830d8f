/*
 * Puts a static gate in front of one lazily created fixed pool. get, cancel and stop all read or
 * replace the executor field while holding the same class lock, so a pool cannot be replaced
 * partway through one of them.
 */
package com.ixvavan.readbook.publics.downbook.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the download tasks on a small shared pool: at most three files download at once, the others wait
 * in order. A waiting task can be taken back before it starts.
 */
public class DownLoadExecutor {
    private static final int POOL_SIZE = 3;
    private static ThreadPoolExecutor executor;

    /**
     * Creates the pool on first use or after stop(). Three core and three maximum threads with an
     * unbounded FIFO queue mean execute never rejects a task, and a fourth task waits until one of
     * the three finishes.
     */
    private static synchronized ThreadPoolExecutor get() {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    public static void execute(DownLoadTask task) {
        get().execute(task);
    }

    /** Removes a task that has not started yet; false when it is already running or done. */
    public static synchronized boolean cancel(DownLoadTask task) {
        // remove finds only tasks still waiting in the queue. Before the first execute the field
        // is null and this returns false.
        return executor != null && executor.remove(task);
    }

    /** Stops all downloads; the next execute starts a new pool. */
    public static synchronized void stop() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones. Clearing the field makes
            // the next get() build a fresh pool.
            executor.shutdownNow();
            executor = null;
        }
    }
}
