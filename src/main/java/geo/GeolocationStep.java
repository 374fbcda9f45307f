package geo;

/**
 * One step of a location request, handed as it is to the location finder: a box (its bounds in
 * degrees, set by the configuration) that the fix is checked against.
 */
public class GeolocationStep extends GeoBox {

    public GeolocationStep() {
        super(0, 0, 0, 0);
    }
}
