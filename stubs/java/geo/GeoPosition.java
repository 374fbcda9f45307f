package geo;

/**
 * Stand-in for the vendor geolocation SDK's position: latitude and longitude in degrees, accuracy
 * in meters, and the fix time in seconds.
 */
public class GeoPosition {

    private final double latitude;
    private final double longitude;
    private final double accuracy;
    private final long time;

    public GeoPosition(double latitude, double longitude, double accuracy, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
