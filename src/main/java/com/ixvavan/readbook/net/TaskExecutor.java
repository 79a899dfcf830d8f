package com.ixvavan.readbook.net;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程中执行 Task，并把开始、完成、失败报告给任务的 TaskListener。
 */
public class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Context context;

    public TaskExecutor(Context context) {
        this.context = context;
    }

    public <T> void execute(final Task<T> task) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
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
