package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;

/**
 * One round trip off the main thread: prepare, fetch the response, process it; a failure goes to
 * handleFailure, and cleanup and flushPending always run last.
 */
public abstract class Task {

    protected ActivityCallbacks callbacks;

    private volatile boolean done;

    protected abstract void fetchResponse() throws ControllerException;

    protected abstract void processResponse() throws ControllerException;

    protected void flushPending() {
    }

    protected void showError(String title, String message) {
    }

    protected void handleFailure(Throwable failure) {
    }

    protected void prepare() {
    }

    protected void cleanup() {
    }

    /** True once the task has processed its response without failing. */
    public boolean isDone() {
        return done;
    }

    /**
     * Runs the task on a thread of its own, named after it.
     *
     * @param name the task's name
     * @param progressText the text the progress dialog shows while it runs, or null
     * @param progressKey the key of that text, or null
     */
    public void execute(String name, String progressText, String progressKey) {
        AppManager.getInstance().setProgressText(progressText);
        new Thread(this::run, name).start();
    }

    public void start(String name, String progressText, String progressKey) {
        execute(name, progressText, progressKey);
    }

    void run() {
        try {
            prepare();
            fetchResponse();
            processResponse();
            done = true;
        } catch (Throwable failure) {
            handleFailure(failure);
        } finally {
            cleanup();
            flushPending();
        }
    }
}
