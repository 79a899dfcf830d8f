/*
 * Listener for a task's lifecycle: start, completion with a result, and failure with gateway and
 * timeout flags plus the error.
 */
package com.ixvavan.readbook.net;

/** Task监听器接口。 */
public interface TaskListener {

  public void taskStarted(final Task<?> task);

  public void taskCompleted(final Task<?> task, final Object result);

  public void taskFailed(final Task<?> task, boolean gateway, boolean timeout, final Throwable error);
}
