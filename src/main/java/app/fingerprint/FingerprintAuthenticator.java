package app.fingerprint;

import strings.StringTable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.cyvevex.digipass.sdk.utils.biometricsensor.BiometricSensorSDKException;

import compat.PermissionChecker;

/**
 * Fingerprint authentication through FingerprintManager.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.M)
public final class FingerprintAuthenticator
        extends android.hardware.fingerprint.FingerprintManager.AuthenticationCallback
        implements FingerprintListener {

  /**
   * Created lazily by getInstance, which uses no locking.
   */
  private static FingerprintAuthenticator instance = null;

  private boolean authenticating;
  private boolean cancelled = false;
  private boolean fallbackRequested = false;
  /**
   * Sessions dropped by a new start whose cancel error has not come yet.
   */
  private int droppedSessions = 0;

  private Activity activity;
  private MessageProvider messageProvider;
  private FingerprintDialog dialog;
  private AuthCallback callback;
  private CancellationSignal cancellationSignal;

  private static final String defaultMessage;

  static {
    // Built once at class load. It is used as the failure message when no MessageProvider was
    // given.
    defaultMessage = buildText();
  }

  /**
   * Checks if a supported fingerprint reader is available
   * @param applicationContext Application context
   * @return True if a supported fingerprint reader is available. False otherwise
   * @throws BiometricSensorSDKException If an error occurred
   */
  @Deprecated
  @SuppressLint("NewApi")
  public static boolean isHardwareAvailable(final Context applicationContext) throws BiometricSensorSDKException {
    // A permission result other than granted (0) throws -5208 instead of returning false.
    if(PermissionChecker.check(applicationContext.getApplicationContext(), StringTable.get(5445)) != PackageManager.PERMISSION_GRANTED) {
      throw new BiometricSensorSDKException(-5208);
    }

    try {
      FingerprintManager fingerprintManager = (FingerprintManager) applicationContext.getSystemService(StringTable.get(5446));
      // A missing fingerprint service is reported as no hardware, not as an error.
      if(fingerprintManager == null) {
        return false;
      }
      return fingerprintManager.isHardwareDetected();
    } catch(Exception e) {
      throw new BiometricSensorSDKException(-5200, e);
    }
  }

  /**
   * Checks if the fingerprint reader reports that the current user has at least one
   * fingerprint enrolled.
   * @param applicationContext Application context
   * @return True if fingerprint reader is available and has a fingerprint enrolled
   * @throws BiometricSensorSDKException If an error occurred
   */
  @Deprecated
  @SuppressLint("NewApi")
  public static boolean hasEnrolledFingerprints(final Context applicationContext) throws BiometricSensorSDKException {
    try {
      if(isHardwareAvailable(applicationContext)) {
        FingerprintManager fingerprintManager = (FingerprintManager) applicationContext.getSystemService(StringTable.get(5447));
        if(fingerprintManager == null) {
          return false;
        }
        return fingerprintManager.hasEnrolledFingerprints();
      }
    } catch(BiometricSensorSDKException e) {
      throw e;
    } catch(Exception e) {
      throw new BiometricSensorSDKException(-5200, e);
    }
    // Without hardware, enrollment is never queried.
    return false;
  }

  private FingerprintAuthenticator() {}

  /**
   * Get the shared instance, creating it on first use.
   * @return the shared instance
   */
  @Deprecated
  public static FingerprintAuthenticator getInstance() {
    if(instance == null) {
      instance = new FingerprintAuthenticator();
    }

    return instance;
  }

  /**
   * The pending signal is cancelled before the state is cleared, so an earlier session stops. The
   * flags are cleared so the next session starts fresh.
   */
  private void reset() {
    authenticating = false;
    cancelSignal();
    cancelled = false;
    fallbackRequested = false;

    dialog = null;
    messageProvider = null;
    callback = null;
    activity = null;
  }

  private void cancelSignal() {
    if(cancellationSignal != null) {
      if(!cancellationSignal.isCanceled()) {
        cancellationSignal.cancel();
      }
      cancellationSignal = null;
    }
  }

  /**
   * Start a fingerprint authentication without a dialog
   */
  @Override
  public void start(AuthCallback callback, Activity activity) {
    startWithMessages(callback, activity, null);
  }

  /**
   * Start a fingerprint authentication; a dialog is shown when messages are given
   */
  @Override
  @SuppressLint("NewApi")
  public void startWithMessages(AuthCallback callback, Activity activity, MessageProvider messageProvider) {
    // Starting again drops any running session first. Its dialog is closed while it is still the
    // current one, and the cancel error that the dropped session still gets is not reported.
    if(authenticating) {
      droppedSessions++;
    }
    if(dialog != null && !this.activity.isDestroyed()) {
      dismissDialog();
      this.activity.getFragmentManager().executePendingTransactions();
    }
    reset();
    this.activity = activity;
    this.callback = callback;

    if(messageProvider != null) {
      dialog = new FingerprintDialog(this, messageProvider);
      this.messageProvider = messageProvider;
    }

    authenticating = true;
    cancellationSignal = new CancellationSignal();

    FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(StringTable.get(5448));

    // No crypto object and no flags. A null handler delivers the callbacks on the main looper. The
    // dialog is shown only after authentication has started.
    fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);

    if(dialog != null) {
      dialog.show(activity.getFragmentManager(), StringTable.get(5449));
    }
  }

  /**
   * Returns true if in authenticating mode
   * @return authenticating
   */
  @Override
  public boolean isAuthenticating() { return authenticating; }

  /**
   * Called when the user chooses the fallback option.
   */
  @Override
  public void onFallback() {
    // Set before dismissing. Dismissing the dialog leads to cancel(), and the ERROR_CANCELED that
    // follows must not also report onCanceled.
    fallbackRequested = true;
    dismissDialog();
    callback.onFallback();
  }

  /**
   * Called by the system if an authentication error occurs.
   *
   * @param errorCode The error code
   * @param errString An error message
   */
  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    if(errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && droppedSessions > 0) {
      droppedSessions--;
      return;
    }
    dismissDialog();
    authenticating = false;
    // After reset the callback is null, so errors that arrive after a session has ended are
    // dropped.
    if(callback == null) {
      return;
    }
    switch(errorCode) {
      case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
        // cancelled is true only after our own cancel(), which reports as a user cancel. A cancel
        // coming from anywhere else is reported as error -5211.
        if(cancelled) {
          if(!fallbackRequested) {
            callback.onCanceled();
          }
        } else {
          callback.onError(-5211, errString.toString());
        }
        break;
      case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
        callback.onError(-5215, errString.toString());
        break;
      case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
        callback.onError(-5212, errString.toString());
        break;
      case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
        callback.onCanceled();
        break;
      default:
        callback.onError(-5211, errString.toString());
    }
    // State is cleared only after the callback has been told.
    reset();
  }

  /**
   * Called by the system if a fingerprint was detected, but not recognized.
   */
  @Override
  public void onAuthenticationFailed() {
    // A fingerprint that is not recognised is transient. Authentication keeps running, so nothing
    // is reset.
    String message;
    if(messageProvider == null) {
      message = defaultMessage;
    } else {
      message = messageProvider.getFailureMessage();
    }

    if(dialog != null) {
      dialog.showMessage(message);
    }
    callback.onTransientError(-5214, message);
  }

  /**
   * Called by the system if a helper message becomes available during authentication.
   *
   * @param helpCode The help code
   * @param helpString A message to display to the user
   */
  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    if(dialog != null) {
      dialog.showMessage(helpString.toString());
    }
    callback.onTransientError(-5213, helpString.toString());
  }

  /**
   * Called by the system when fingerprint authentication succeeds.
   * @param result The result of the authentication
   */
  @Override
  public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
    dismissDialog();
    authenticating = false;
    callback.onSuccess();
    reset();
  }

  /**
   * Cancel the fingerprint authentication process.
   */
  @Override
  public void cancel() {
    // cancelled is set only while a signal is live. A second call leaves the signal alone and only
    // dismisses and clears the flag.
    if(cancellationSignal != null) {
      cancelled = true;
      cancellationSignal.cancel();
      cancellationSignal = null;
    }
    dismissDialog();
    authenticating = false;
  }

  /**
   * Dismiss the authentication dialog
   */
  @Override
  public void dismissDialog() {
    // No dismissal once the activity is destroyed, and the dialog reference is then kept.
    if(dialog != null && !activity.isDestroyed()) {
      dialog.dismiss();
      dialog = null;
    }
  }

  /**
   * One character per entry in codes, so the text has 22 characters.
   */
  private static String buildText() {
    StringBuilder builder = new StringBuilder();
    int[] codes = { 222, 82, 85, 73, 66, 75, 85, 70, 68, 62, 85, 70, 80, 75, 1, 67, 62, 70, 77, 66, 69, 11 };
    int key;

    for(int i = 0; i < codes.length; i++) {
      key = (codes[i] - 154) ^ 0xA2;
      key -= 165;
      key &= 0xFF;
      builder.append((char)key);
    }
    return builder.toString();
  }
}
