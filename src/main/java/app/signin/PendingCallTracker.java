package app.signin;

/**
 * Keeps track of the calls a client has not finished yet.
 */
public final class PendingCallTracker {
}
