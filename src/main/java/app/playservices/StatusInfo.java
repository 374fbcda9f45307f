package app.playservices;

import android.app.PendingIntent;

/**
 * The result of connecting to Play services: a status code (0 is success), an optional resolution
 * and message.
 */
public final class StatusInfo {
    private final int version;
    private final int statusCode;
    private final PendingIntent resolution;
    private final String message;

    public StatusInfo(int version, int statusCode, PendingIntent resolution, String message) {
        this.version = version;
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    /**
     * The name of a status code, or UNKNOWN_ERROR_CODE(n) for a code without one.
     */
    public static String codeToString(int statusCode) {
        switch (statusCode) {
            case 0:
                return "SUCCESS";
            case 1:
                return "SERVICE_MISSING";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 8:
                return "INTERNAL_ERROR";
            case 9:
                return "SERVICE_INVALID";
            case 18:
                return "SERVICE_UPDATING";
            default:
                return "UNKNOWN_ERROR_CODE(" + statusCode + ")";
        }
    }

    @Override
    public String toString() {
        return "StatusInfo{version=" + version + ", statusCode=" + codeToString(statusCode) + ", resolution=" + resolution + ", message=" + message + "}";
    }
}
