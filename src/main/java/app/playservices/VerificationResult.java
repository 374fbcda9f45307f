package app.playservices;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * The outcome of a signature check: ok, or a failure with its message and cause.
 */
class VerificationResult {
    private static final String TAG = "VerificationResult";
    private static final VerificationResult SUCCESS = new VerificationResult(true, null, null);

    final boolean ok;
    private final String message;
    private final Throwable cause;

    VerificationResult(boolean ok, String message, Throwable cause) {
        this.ok = ok;
        this.message = message;
        this.cause = cause;
    }

    static VerificationResult success() {
        return SUCCESS;
    }

    static VerificationResult failure(String message) {
        return new VerificationResult(false, message, null);
    }

    static VerificationResult error(String message, Throwable cause) {
        return new VerificationResult(false, message, cause);
    }

    /**
     * A failure whose message is worked out only when it is asked for.
     */
    static VerificationResult deferred(Callable<String> message) {
        return new VerificationResult(false, null, null) {
            @Override
            String getMessage() {
                try {
                    return message.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * The message for an untrusted certificate: whether it would pass with test keys allowed tells
     * a debug certificate apart from an unknown one.
     */
    static String untrustedMessage(String packageName, GoogleCertificate certificate, boolean allowTestKeys, boolean trustedWithTestKeys) {
        String kind = trustedWithTestKeys ? "debug cert rejected" : "not allowed";
        return kind + ": pkg=" + packageName + ", testKeys=" + allowTestKeys + ", hash=" + Integer.toHexString(certificate.hashCode());
    }

    String getMessage() {
        return message;
    }

    /**
     * Reports a failed result in the log, with its cause when there is one; the outcome itself is
     * read from {@link #ok}.
     */
    void logIfFailed() {
        if (!ok && Log.isLoggable(TAG, Log.DEBUG)) {
            if (cause != null) {
                Log.d(TAG, getMessage(), cause);
            } else {
                Log.d(TAG, getMessage());
            }
        }
    }
}
