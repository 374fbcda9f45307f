package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated.ImageFrame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A barcode scanner view, backed by the old
 * android.hardware.Camera API. It scans a region of the preview for a barcode.
 *
 * It uses the most suitable preview size and auto-focuses when
 * possible.
 */
@SuppressWarnings("deprecation")
public class Camera1ScannerView extends ScannerView {

    /**
     * The camera object.
     */
    private Camera camera;

    /**
     * Whether the auto-focus mode is active.
     */
    private boolean autoFocusSupported;

    /**
     * The callback for SurfaceView changes.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Do nothing.
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {

                // Choose the best resolution for our surface.
                Camera.Size optimalSize = chooseOptimalPreviewSize(surfaceHolder, camera);
                final int w = optimalSize.width;
                final int h = optimalSize.height;
                Camera.Parameters p = camera.getParameters();
                p.setPreviewSize(w, h);
                // In NV21 a frame is a w*h luma plane plus w*h/2 interleaved chroma, so 640x480
                // needs 460800 bytes.
                p.setPreviewFormat(ImageFormat.NV21);

                // Auto-focus if possible.
                String autofocusMode = chooseFocusMode(camera);
                p.setFocusMode(autofocusMode);

                // Adjust the display orientation.
                setCameraDisplayOrientation(0, camera);

                // Apply our settings.
                camera.setParameters(p);
                // Parameters are applied before startPreview, because the preview size cannot
                // change while previewing.
                camera.setPreviewDisplay(surfaceHolder);

                // Allocate the preview buffer and the scan buffer.
                previewBuffer = new byte[(int) (w * h * 1.5f)];
                final Rect r = getScanRect(w, h);
                scanBuffer = new byte[r.width() * 3 * r.width()];

                // Queue the preview buffer.
                camera.addCallbackBuffer(previewBuffer);

                camera.startPreview();

                // Start periodic auto-focus.
                scheduleAutoFocus();

            } catch (final Exception e) {
                // The activity handles this by setting an error result and closing.
                callback.onExceptionThrown(e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Do nothing.
        }
    };
    /**
     * The buffer used by the preview callback.
     */
    private byte[] previewBuffer;

    /**
     * The buffer sized for the scan region.
     */
    private byte[] scanBuffer;

    /**
     * The preview callback, which tries to decode each frame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // Decoding runs later on the view's message queue, so stopPreview may run before it;
            // scanFinished is checked under the lock for that.
            post(new Runnable() {

                @Override
                public void run() {
                    try {

                        String result = null;
                        int lastCodeScanType = -1;

                        // This shares the monitor of the synchronized stopPreview, so the camera
                        // cannot be released mid-decode.
                        synchronized (Camera1ScannerView.this) {
                            if (scanFinished) {
                                return;
                            }

                            Camera.Size previewSize = camera.getParameters().getPreviewSize();
                            final int width = previewSize.width, height = previewSize.height;

                            // Check for Cronto.
                            if ((codeType & 2) == 2) {
                                ImageFrame imageFrame = new ImageFrame(data, width, height, getScanRect(width, height));
                                result = QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(imageFrame.getData(), imageFrame.getWidth(),
                                        imageFrame.getHeight());
                                if (result != null) {
                                    lastCodeScanType = 2;
                                }
                            }

                            // Check for QR codes.
                            if (result == null && (codeType & 1) == 1) {
                                Rect scanRect = getScanRect(width, height);
                                byte[] croppedImage = cropGray(data, width, height, scanRect);
                                result = QRCodeScannerSDKJNIWrapper.DecodeQRImage(croppedImage, scanRect.width(), scanRect.height());
                                if (result != null) {
                                    lastCodeScanType = 1;
                                }
                            }
                        }

                        // Read again outside the lock, because stopPreview may have run since the
                        // block ended.
                        if (!scanFinished) {
                            if (result != null) {
                                // Valid image.
                                scanFinished = true;
                                // The flag is set before the callback, so frames already posted
                                // are ignored.
                                callback.onScannedImage(result, lastCodeScanType);
                            } else {
                                // Invalid image.
                                camera.addCallbackBuffer(previewBuffer);
                            }
                        }
                    } catch (final Exception e) {
                        callback.onExceptionThrown(e);
                    }
                }
            });
        }
    };

    /**
     * Creates a new {@link Camera1ScannerView}.
     */
    public Camera1ScannerView(Activity activity) {
        super(activity);
        camera = Camera.open();
        camera.setPreviewCallbackWithBuffer(previewCallback);
        // The camera is opened here and released only in stopPreview.
        getHolder().addCallback(surfaceCallback);
        // Push-buffer surfaces are required for camera preview on old Android versions and are
        // ignored on newer ones.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Calls the auto-focus method periodically every second (through the
     * view's message queue). See the {@link #surfaceCallback} for the corresponding
     * code in the "surfaceCreated()" method.
     */
    private void scheduleAutoFocus() {

        // Return if we don't need to auto-focus, or if the camera is destroyed.
        if (!autoFocusSupported || camera == null) {
            // The autofocus chain ends when focus is not supported or the camera has been
            // released.
            return;
        }

        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The next cycle starts 1000 ms after the previous one completes, whether or not
                // it succeeded.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!scanFinished) {
                                scheduleAutoFocus();
                            }
                        } catch (Exception e) {
                            callback.onExceptionThrown(e);
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected synchronized void stopPreview() {
        if (camera != null) {
            // Set first, so queued frame and autofocus runnables stop early.
            scanFinished = true;
            if (autoFocusSupported) {
                // Cancelled only when autofocus can have been started.
                camera.cancelAutoFocus();
            }
            camera.stopPreview();
            camera.setPreviewCallback(null);
            // Removing the surface callback keeps a later surfaceCreated from touching the
            // released camera.
            getHolder().removeCallback(surfaceCallback);
            camera.release();
            camera = null;
            previewBuffer = null;
        }
    }

    /**
     * Chooses the best focus mode. This method updates
     * {@link #autoFocusSupported}.
     *
     * @return The chosen focus mode.
     */
    private String chooseFocusMode(Camera camera) {

        // Iterate over supported focus modes, in order of preference.
        List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
        // The first two modes in preference order enable periodic autofocus; the third and the
        // fallback do not.
        String bestFocusMode = StringTable.get(3764);

        if (supportedFocusModes.contains(bestFocusMode)) {
            autoFocusSupported = true;

        } else {
            bestFocusMode = StringTable.get(3765);
            if (supportedFocusModes.contains(bestFocusMode)) {
                autoFocusSupported = true;

            } else {
                bestFocusMode = StringTable.get(3766);
                if (supportedFocusModes.contains(bestFocusMode)) {
                    autoFocusSupported = false;

                } else {
                    // Take the default mode.
                    bestFocusMode = supportedFocusModes.get(0);
                    autoFocusSupported = false;
                }
            }
        }

        return bestFocusMode;
    }

    /**
     * Chooses the optimal preview size, the one whose aspect ratio is closest to the surface's.
     *
     * @return The optimal preview size.
     */
    private Camera.Size chooseOptimalPreviewSize(SurfaceHolder surfaceHolder, Camera camera) {

        // Get our surface size.
        final Rect bounds = surfaceHolder.getSurfaceFrame();
        final float rectAspect = aspectRatio(bounds.width(), bounds.height());

        // Get all supported preview sizes, largest first.
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                // This sorts by area, largest first. Because only a strictly smaller difference
                // replaces the best size, 1920x1080 beats 1280x720 when both match.
                return o2.height * o2.width - o1.height * o1.width;
            }
        });

        // Find the preview size that has the closest aspect ratio.
        Camera.Size bestSize = null;
        // Any real size beats the initial 1024; an empty list returns null.
        float maxDiff = 1024.0f;
        for (int index = 0; index < sizes.size(); ++index) {
            final Camera.Size size = sizes.get(index);
            final float sizeAspect = aspectRatio(size.width, size.height);
            final float aspectDiff = Math.abs(rectAspect - sizeAspect);
            if (aspectDiff < maxDiff) {
                bestSize = size;
                maxDiff = aspectDiff;
            }
        }

        return bestSize;
    }

    /**
     * Locks the activity orientation to the current one and rotates the
     * camera display accordingly.
     *
     * @param cameraId The ID of the camera.
     * @param camera   The camera.
     */
    private void setCameraDisplayOrientation(int cameraId, Camera camera) {

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        int postRotation = 0;
        boolean isLandscape = false;

        // We correct the portrait / landscape values by looking at our default
        // device orientation.
        int defaultOrientation = getDeviceDefaultOrientation();
        // On devices whose natural orientation is landscape, the same rotation maps to a different
        // screen orientation.
        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                postRotation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                postRotation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                postRotation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                postRotation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                // Unknown rotation: no rotation, portrait.
                degrees = 0;
                postRotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // The orientation stays locked for the rest of the scan, so the computed display rotation
        // remains valid.
        activity.setRequestedOrientation(postRotation);
        // The +360 keeps the result non-negative. A sensor at 90 gives 90 at rotation 0, and 180
        // at rotation 270 (90-270+360).
        int result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }
}
