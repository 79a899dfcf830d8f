/*
 * The base of the work units that TaskExecutor runs: get() is called on a pool thread, and the
 * listener is read from this field.
 */
package com.ixvavan.readbook.net;

/**
 * 一个可在线程中执行的任务：get() 完成工作并返回结果，执行情况报告给 TaskListener（可为 null）。
 */
public abstract class Task<T> {
    /** 置 true 后，任务在服务器应答后不再把结果交给监听者 */
    protected volatile boolean cancelConnect = false;
    protected TaskListener listener;

    public Task(TaskListener listener) {
        this.listener = listener;
    }

    /** 执行任务并返回结果 */
    public abstract T get();

}
