package app.flow;

/**
 * Flags shared by the transaction request and its reply: a request is out, an error was reported.
 */
public final class RequestFlags {

    public static volatile boolean requestPending;

    public static volatile boolean errorReported;

    private RequestFlags() {
    }
}
