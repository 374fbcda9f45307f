package com.cyvevex.message.exception;

/**
 * Stand-in for the vendor SDK's SecureMessagingSDKException (secure messaging, codes -48xx): a checked exception that carries the SDK's
 * negative error code, read back through a().
 */
public class SecureMessagingSDKException extends Exception {

    private final int errorCode;

    public SecureMessagingSDKException(int errorCode) {
        this(errorCode, null);
    }

    public SecureMessagingSDKException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code (the SDK's minified name for getErrorCode). */
    public int a() {
        return errorCode;
    }
}
