package biometric;

/**
 * Stand-in for the vendor biometric-sensor SDK's authentication callback.
 */
public interface AuthCallback {

    void onError(int errorCode, String message);

    void onHelp(int helpCode, String message);

    void onLockedOut();

    void onSucceeded();

    void onNotRecognized();
}
