/*
 * Wraps a task so that it runs at a chosen thread priority.
 */
package app.threads;

import android.os.Process;

/**
 * Runs the task at the given thread priority.
 */
public class WrappedRunnable implements Runnable {
    private final Runnable task;
    private final int priority;

    public WrappedRunnable(Runnable task, int priority) {
        this.task = task;
        this.priority = priority;
    }

    @Override
    public void run() {
        // Changes the calling thread's priority, which stays in effect after the task returns.
        Process.setThreadPriority(priority);
        task.run();
    }
}
