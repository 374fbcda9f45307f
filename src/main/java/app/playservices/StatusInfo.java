package app.playservices;

import android.app.PendingIntent;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * The result of connecting to Play services as StatusCreator reads it: version, status code (0 is
 * success), an optional resolution and message. The served ConnectionResult's constructor that
 * takes the version is package-private, so the read value is kept here.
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

    @Override
    public String toString() {
        return "StatusInfo{version=" + version + ", statusCode=" + GooglePlayServicesUtilLight.getErrorString(statusCode) + ", resolution=" + resolution + ", message=" + message + "}";
    }
}
