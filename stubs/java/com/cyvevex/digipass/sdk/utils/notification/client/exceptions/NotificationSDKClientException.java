package com.cyvevex.digipass.sdk.utils.notification.client.exceptions;

/**
 * Stand-in for the vendor SDK's NotificationSDKClientException (notification client, codes -54xx): a checked exception
 * that carries the SDK's negative error code.
 */
public class NotificationSDKClientException extends Exception {

    private final int errorCode;

    public NotificationSDKClientException(int errorCode) {
        this(errorCode, null);
    }

    public NotificationSDKClientException(int errorCode, Throwable cause) {
        super("SDK error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /** The SDK error code. */
    public int getErrorCode() {
        return errorCode;
    }
}
