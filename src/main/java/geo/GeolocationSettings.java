package geo;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the location is requested, the accuracy it needs (metres), how long a fix stays
 * valid (seconds) and the steps of the request.
 */
public class GeolocationSettings {

    private boolean enabled;

    private int accuracy;

    private int expirationDelay;

    private List<GeolocationStep> steps = new ArrayList<GeolocationStep>();

    public boolean isEnabled() {
        return enabled;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getExpirationDelay() {
        return expirationDelay;
    }

    public List<GeolocationStep> getSteps() {
        return steps;
    }
}
