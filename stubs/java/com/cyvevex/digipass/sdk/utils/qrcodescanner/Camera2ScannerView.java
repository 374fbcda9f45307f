package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.app.Activity;

/**
 * Stand-in for the vendor scanner SDK's Camera2 preview view. The camera is a device that this
 * host doesn't have: the view shows an empty surface and scans nothing until it is stopped.
 */
public class Camera2ScannerView extends ScannerView {

    public Camera2ScannerView(Activity activity) {
        super(activity);
    }

    @Override
    protected synchronized void stopPreview() {
        scanFinished = true;
    }
}
