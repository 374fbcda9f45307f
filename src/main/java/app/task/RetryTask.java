package app.task;

/**
 * A background task with no screen of its own: failures are its own to handle, typically by
 * trying again.
 */
public abstract class RetryTask extends Task {
}
