package com.cyvevex.dsapp.client.exceptions;

/**
 * Stand-in for the vendor SDK's DSAPPException (DSAPP client, codes -45xx): a checked exception that carries the SDK's
 * negative error code, read back through a().
 */
public class DSAPPException extends Exception {

    private final int errorCode;

    public DSAPPException(int errorCode) {
        this(errorCode, null);
    }

    public DSAPPException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code (the SDK's minified name for getErrorCode). */
    public int a() {
        return errorCode;
    }
}
