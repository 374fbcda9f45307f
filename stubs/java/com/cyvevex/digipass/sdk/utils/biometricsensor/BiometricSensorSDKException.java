package com.cyvevex.digipass.sdk.utils.biometricsensor;

/**
 * Stand-in for the vendor SDK's BiometricSensorSDKException (biometric sensor, codes -52xx): a checked exception that carries the SDK's
 * negative error code, read back through a().
 */
public class BiometricSensorSDKException extends Exception {

    private final int errorCode;

    public BiometricSensorSDKException(int errorCode) {
        this(errorCode, null);
    }

    public BiometricSensorSDKException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code (the SDK's minified name for getErrorCode). */
    public int a() {
        return errorCode;
    }
}
