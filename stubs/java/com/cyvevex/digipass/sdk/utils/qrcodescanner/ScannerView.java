package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceView;

/**
 * Stand-in for the vendor scanner SDK's base view: a camera preview surface that scans the
 * central square of each frame and reports to its callback.
 */
public abstract class ScannerView extends SurfaceView {

    protected final Activity activity;
    protected ScanCallback callback;
    protected int codeType;
    protected volatile boolean scanFinished;

    protected ScannerView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setImageScannerCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    protected abstract void stopPreview();

    /**
     * The scanned region of a width x height frame: the centred square on its shorter side.
     */
    protected Rect getScanRect(int width, int height) {
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Copies the luma (grey) bytes of the region out of an NV21 frame.
     */
    protected static byte[] cropGray(byte[] data, int width, int height, Rect rect) {
        byte[] gray = new byte[rect.width() * rect.height()];
        for (int row = 0; row < rect.height(); row++) {
            System.arraycopy(data, (rect.top + row) * width + rect.left, gray, row * rect.width(), rect.width());
        }
        return gray;
    }

    /**
     * The ratio of the longer side to the shorter, so that a portrait surface and a landscape
     * camera size compare.
     */
    protected static float aspectRatio(int width, int height) {
        return (float) Math.max(width, height) / Math.min(width, height);
    }

    /**
     * The orientation the device has at rotation 0.
     */
    protected int getDeviceDefaultOrientation() {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean straight = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        if ((straight && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (!straight && orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }
}
