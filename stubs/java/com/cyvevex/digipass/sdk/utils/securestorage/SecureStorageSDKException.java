package com.cyvevex.digipass.sdk.utils.securestorage;

/**
 * Stand-in for the vendor SDK's SecureStorageSDKException (secure storage, codes -43xx): a checked exception that carries the SDK's
 * negative error code, read back through a().
 */
public class SecureStorageSDKException extends Exception {

    private final int errorCode;

    public SecureStorageSDKException(int errorCode) {
        this(errorCode, null);
    }

    public SecureStorageSDKException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code (the SDK's minified name for getErrorCode). */
    public int a() {
        return errorCode;
    }
}
