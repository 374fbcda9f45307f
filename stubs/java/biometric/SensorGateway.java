package biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;

/**
 * Stand-in for the vendor biometric-sensor SDK, over the platform's BiometricManager and
 * BiometricPrompt: the device answers whether it has a sensor and enrolled biometrics (under
 * Robolectric, a device without enrolled biometrics unless a test sets its BiometricManager), and
 * authenticate shows the platform prompt and reports to the callback: success, not recognised,
 * help, lock-out, and errors (-5212 when the user cancels or taps the negative button, -5200
 * otherwise). A missing context gives -5201; authenticating without enrolled biometrics -5203.
 */
public final class SensorGateway {

    private static int status(Context context) throws BiometricSensorSDKException {
        if (context == null) {
            throw new BiometricSensorSDKException(-5201);
        }
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager == null ? BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                : manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    public static boolean isSupported(Context context) throws BiometricSensorSDKException {
        int status = status(context);
        return status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    }

    public static boolean isEnrolled(Context context) throws BiometricSensorSDKException {
        return status(context) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static void authenticate(final AuthCallback callback, Context context, MessageProvider messages)
            throws BiometricSensorSDKException {
        if (!isEnrolled(context)) {
            throw new BiometricSensorSDKException(-5203);
        }
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
                .setTitle(messages.title)
                .setConfirmationRequired(messages.confirmationRequired);
        if (messages.subtitle != null) {
            builder.setSubtitle(messages.subtitle);
        }
        if (messages.description != null) {
            builder.setDescription(messages.description);
        }
        if (messages.negativeButton != null) {
            builder.setNegativeButton(messages.negativeButton, context.getMainExecutor(),
                    (dialog, which) -> callback.onError(-5212, messages.negativeButton));
        } else {
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
                    | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        }
        try {
            builder.build().authenticate(new CancellationSignal(), context.getMainExecutor(),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            String message = errString == null ? null : errString.toString();
                            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
                                    || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
                                callback.onLockedOut();
                            } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                                    || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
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
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            callback.onSucceeded();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            callback.onNotRecognized();
                        }
                    });
        } catch (RuntimeException e) {
            throw new BiometricSensorSDKException(-5200, e);
        }
    }
}
