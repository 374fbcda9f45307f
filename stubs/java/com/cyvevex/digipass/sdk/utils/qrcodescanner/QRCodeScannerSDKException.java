package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Stand-in for the vendor scanner SDK's exception: a negative error code, with the cause where
 * there is one. It travels back to the caller in the scanner's result intent.
 */
public class QRCodeScannerSDKException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public QRCodeScannerSDKException(int errorCode) {
        this(errorCode, null);
    }

    public QRCodeScannerSDKException(int errorCode, Throwable cause) {
        super("QR code scanner error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
