package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Stand-in for the vendor SDK's UtilitiesSDKException (utilities, codes -42xx): a checked exception that carries the SDK's
 * negative error code, read back through a().
 */
public class UtilitiesSDKException extends Exception {

    private final int errorCode;

    public UtilitiesSDKException(int errorCode) {
        this(errorCode, null);
    }

    public UtilitiesSDKException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code (the SDK's minified name for getErrorCode). */
    public int a() {
        return errorCode;
    }
}
