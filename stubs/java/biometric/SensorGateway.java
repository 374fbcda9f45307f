package biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;

/**
 * Stand-in for the vendor biometric-sensor SDK, over the platform's fingerprint sensor
 * (FingerprintManager): the device answers whether it has a sensor and enrolled fingerprints
 * (under Robolectric, a device without any unless a test sets its FingerprintManager shadow), and
 * authenticate listens to the sensor and reports to the callback: success, not recognised, help,
 * lock-out, and errors (-5212 when cancelled, -5200 otherwise). The prompt texts are not shown:
 * the sensor has no screen of its own. A missing context gives -5201; authenticating without
 * enrolled fingerprints -5203.
 */
public final class SensorGateway {

    private static FingerprintManager manager(Context context) throws BiometricSensorSDKException {
        if (context == null) {
            throw new BiometricSensorSDKException(-5201);
        }
        return context.getSystemService(FingerprintManager.class);
    }

    public static boolean isSupported(Context context) throws BiometricSensorSDKException {
        FingerprintManager manager = manager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean isEnrolled(Context context) throws BiometricSensorSDKException {
        FingerprintManager manager = manager(context);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static void authenticate(final AuthCallback callback, Context context, MessageProvider messages)
            throws BiometricSensorSDKException {
        if (!isEnrolled(context)) {
            throw new BiometricSensorSDKException(-5203);
        }
        try {
            manager(context).authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    String message = errString == null ? null : errString.toString();
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                        callback.onLockedOut();
                    } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                        callback.onError(-5212, message);
                    } else {
                        callback.onError(-5200, message);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    callback.onHelp(helpCode, helpString == null ? null : helpString.toString());
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onSucceeded();
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onNotRecognized();
                }
            }, null);
        } catch (RuntimeException e) {
            throw new BiometricSensorSDKException(-5200, e);
        }
    }
}
