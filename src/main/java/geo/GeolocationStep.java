package geo;

/**
 * One step of a location request, handed as it is to the location finder.
 */
public class GeolocationStep {
}
