package com.cyvevex.digipass.sdk.utils.clientscore;

/**
 * Stand-in for the vendor SDK's ClientScoreSDKException (client score): a checked exception that carries the SDK's
 * negative error code, read back through a().
 */
public class ClientScoreSDKException extends Exception {

    private final int errorCode;

    public ClientScoreSDKException(int errorCode) {
        this(errorCode, null);
    }

    public ClientScoreSDKException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code (the SDK's minified name for getErrorCode). */
    public int a() {
        return errorCode;
    }
}
