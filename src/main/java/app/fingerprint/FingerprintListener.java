package app.fingerprint;

import android.app.Activity;

/**
 * Runs a fingerprint authentication and takes the dialog's commands.
 */
public interface FingerprintListener {
  void start(AuthCallback callback, Activity activity);

  void startWithMessages(AuthCallback callback, Activity activity, MessageProvider messageProvider);

  boolean isAuthenticating();

  void onFallback();

  void cancel();

  void dismissDialog();
}
