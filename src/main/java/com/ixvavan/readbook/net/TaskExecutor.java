/*
 * Runs Task objects on a background thread. Every TaskExecutor instance submits to the same static
 * pool. Each run reports taskStarted, then either taskCompleted with get()'s result or taskFailed
 * with the thrown error. All these callbacks run on the pool thread, not on the main thread, so a
 * listener must switch threads before touching views.
 */
package com.ixvavan.readbook.net;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在后台线程中执行 Task，并把开始、完成、失败报告给任务的 TaskListener。
 */
public class TaskExecutor {
    /**
     * The cached pool starts a thread for each task that arrives while all threads are busy and
     * reuses idle ones. The threads are daemons, so they never keep the JVM from exiting.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskExecutor");
            t.setDaemon(true);
            return t;
        }
    });
    /** @param context 发起任务的界面（任务本身不需要它） */
    public TaskExecutor(Context context) {
    }

    public <T> void execute(final Task<T> task) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is read once so that the start and end reports go to the same
                // object; null skips every report.
                TaskListener listener = task.listener;
                if (listener != null) {
                    listener.taskStarted(task);
                }
                try {
                    T result = task.get();
                    if (listener != null) {
                        listener.taskCompleted(task, result);
                    }
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.taskFailed(task, false, e instanceof SocketTimeoutException, e);
                    }
                }
            }
        });
    }
}
