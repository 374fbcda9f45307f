package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Stand-in for the vendor scanner SDK's scan callback: what a scanner view reports to its activity.
 */
public interface ScanCallback {

    void onExceptionThrown(Throwable t);

    void onScannedImage(String result, int codeType);
}
