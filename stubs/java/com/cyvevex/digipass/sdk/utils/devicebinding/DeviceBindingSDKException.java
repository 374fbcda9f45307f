package com.cyvevex.digipass.sdk.utils.devicebinding;

/**
 * Stand-in for the vendor SDK's DeviceBindingSDKException (device binding, codes -44xx): a checked exception that carries the SDK's
 * negative error code, read back through a().
 */
public class DeviceBindingSDKException extends Exception {

    private final int errorCode;

    public DeviceBindingSDKException(int errorCode) {
        this(errorCode, null);
    }

    public DeviceBindingSDKException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code (the SDK's minified name for getErrorCode). */
    public int a() {
        return errorCode;
    }
}
