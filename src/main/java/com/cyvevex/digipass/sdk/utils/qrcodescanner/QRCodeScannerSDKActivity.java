package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import strings.StringTable;
import overlay.ScanOverlayView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Internal class.
 */
@SuppressLint("NewApi")
public class QRCodeScannerSDKActivity extends Activity implements ScanCallback {

    /**
     * Whether the library has been loaded.
     */
    private static boolean libraryLoaded;

    /*
     * Load the JNI library.
     */
    static {
        // A failed native load still lets the class initialize; onCreate reports it as -4504
        // instead of class loading throwing.
        try {
            System.loadLibrary(StringTable.get(0));
            libraryLoaded = true;
        } catch (final UnsatisfiedLinkError ignored) {
            libraryLoaded = false;
        }
    }

    /**
     * The container that contains the scanner view and potentially the overlay view.
     */
    private FrameLayout container;

    /**
     * The overlay view.
     */
    private ScanOverlayView overlayView;

    /**
     * The scanner view.
     */
    private ScannerView scannerView;

    /**
     * Whether to vibrate on scan.
     */
    private boolean vibrateOnScan;

    /**
     * Returns true if the device supports "Camera2" scanning. Fails
     * "gracefully" and returns false in case of failure (exception).
     */
    private boolean supportsCamera2Scanning() {
        // Use the camera manager to verify hardware support.
        final CameraManager cameraManager = (CameraManager) getSystemService(StringTable.get(1));

        try {

            // Iterate all cameras.
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String cameraId : cameraIds) {

                // Get the camera characteristics.
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                // Retrieve camera characteristics.
                Integer supportLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                // A camera missing either characteristic ends the whole search with false, even if
                // a later camera would qualify.
                if (lensFacing == null || supportLevel == null) {
                    return false;
                } else if (lensFacing == CameraCharacteristics.LENS_FACING_BACK
                        && (supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3))) {
                    // Only a back-facing camera qualifies, at FULL level, or at LEVEL_3 on N and
                    // later.
                    return true;
                }
            }

        } catch (CameraAccessException ignored) {
        }

        // Reached when no camera qualifies, the list is empty, or camera access throws.
        return false;
    }

    /**
     * Closes the scanner view.
     */
    private void closeScanner() {
        // The null check lets this run twice, e.g. after onPause has already stopped the view.
        if (scannerView != null) {
            scannerView.stopPreview();
            scannerView = null;
        }
        // finish runs even when no scanner view exists, so setup errors from onCreate still end
        // the activity.
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Check if the SDK target version is >= 6.0+.
            final ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            // The runtime grant is checked only when both the target and the device are at M or
            // above.
            boolean isRuntimePermission = (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M);

            // Android 6.0+ : check the permissions.
            if (isRuntimePermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasPermission = checkSelfPermission(StringTable.get(2))
                        == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    // The same code, -4503, is thrown below for an undeclared permission, so
                    // callers cannot tell the two cases apart.
                    throw new QRCodeScannerSDKException(-4503);
                }
            }

            // Verify that the device has a camera.
            if (!getPackageManager().hasSystemFeature(StringTable.get(3))) {
                throw new QRCodeScannerSDKException(-4502);
            }

            // Check that the permission is declared in the manifest.
            boolean hasCameraPermissionSet = false;
            String[] requestedPermissions = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the package requests none.
            if (requestedPermissions != null) {
                for (String requestedPermission : requestedPermissions) {
                    if (requestedPermission.equals(StringTable.get(2))) {
                        hasCameraPermissionSet = true;
                        break;
                    }
                }
            }
            if (!hasCameraPermissionSet) {
                throw new QRCodeScannerSDKException(-4503);
            }

            // Check the native code.
            if (!libraryLoaded) {
                // This is checked after the permission and camera checks, so those errors take
                // precedence.
                throw new QRCodeScannerSDKException(-4504);
            }

            // Keep the screen on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Create the container layout.
            container = new FrameLayout(this);
            setContentView(container);

        } catch (final Throwable t) {
            // Any failure here finishes the activity with result code 2 and leaves container null.
            onExceptionThrown(t);
        }
    }

    /**
     * Callback called when an exception has been thrown.
     *
     * @param t
     *            The thrown exception.
     */
    @Override
    public void onExceptionThrown(final Throwable t) {

        // Translate the exception & set the result.
        final QRCodeScannerSDKException translatedException;
        if (t instanceof QRCodeScannerSDKException) {
            translatedException = (QRCodeScannerSDKException) t;
        } else {
            // Any other throwable is wrapped as -4500, keeping the cause.
            translatedException = new QRCodeScannerSDKException(-4500, t);
        }
        final Intent result = new Intent();
        result.putExtra(StringTable.get(4), translatedException);
        // Result code 2 marks an error, and the exception travels in the extra.
        setResult(2, result);

        // Close the scanner.
        closeScanner();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                setResult(Activity.RESULT_CANCELED);
                closeScanner();
                // Consuming the key keeps the default handling from finishing the activity with
                // its own result.
                return true;
            } catch (final Exception e) {
                onExceptionThrown(e);
            }
        } else {
            // Camera / focus button events.
            if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
                // Camera and focus keys are consumed so they never reach the default handling.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (scannerView != null) {
                // The camera is released on every pause, and onResume builds a fresh view.
                scannerView.stopPreview();
                scannerView = null;
            }
        } catch (final Throwable t) {
            onExceptionThrown(t);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Find out what kind of code we're looking for.
            int codeType = getIntent().getIntExtra(StringTable.get(5), 1);
            vibrateOnScan = getIntent().getBooleanExtra(StringTable.get(6), true);

            // Create the scanner view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Camera2 is used only on M and later, and only when a back camera qualifies.
                scannerView = supportsCamera2Scanning() ? new Camera2ScannerView(this) : new Camera1ScannerView(this);
            } else {
                scannerView = new Camera1ScannerView(this);
            }
            scannerView.setImageScannerCallback(QRCodeScannerSDKActivity.this);
            scannerView.setCodeType(codeType);
            // This drops the view and overlay left by a previous resume.
            container.removeAllViews();
            container.addView(scannerView);

            // Add the overlay view, if requested.
            boolean displayOverlay = getIntent().getBooleanExtra(StringTable.get(7), false /* default value */);
            if (displayOverlay) {
                int overlayBackgroundColor = getIntent().getIntExtra(StringTable.get(8),
                        0x99000000 /* default value */);
                overlayView = new ScanOverlayView(this, overlayBackgroundColor);
                container.addView(overlayView);
            }

        } catch (final Throwable t) {
            onExceptionThrown(t);
        }
    }

    @Override
    public void onScannedImage(String result, int codeType) {
        try {
            if (vibrateOnScan) {
                Vibrator vibrator = (Vibrator) getSystemService(StringTable.get(9));
                // Older Android devices expect us to use the deprecated vibration call.
                //noinspection deprecation
                vibrator.vibrate(100);
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra(StringTable.get(10), result);
            returnIntent.putExtra(StringTable.get(11), codeType);
            // The result is set before closeScanner, because finish delivers whatever result is
            // current.
            setResult(Activity.RESULT_OK, returnIntent);
            closeScanner();
        } catch (final Throwable t) {
            onExceptionThrown(t);
        }
    }

    /**
     * @return true if the overlay is currently displayed, false otherwise.
     */
    public boolean isOverlayEnabled() {
        // This stays true once an overlay has been added by any onResume.
        return overlayView != null;
    }
}
