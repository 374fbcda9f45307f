package app.fingerprint;

/**
 * Receives the outcome of a fingerprint authentication.
 */
public interface AuthCallback {
  void onSuccess();

  void onCanceled();

  void onFallback();

  /** The authentication ended with an error. */
  void onError(int errorCode, String message);

  /** A problem the user can correct; authentication goes on. */
  void onTransientError(int errorCode, String message);
}
