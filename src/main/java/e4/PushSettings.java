package e4;

import registry.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The push settings of the config: the methods (SMS or web) whose texts a notification shows,
 * and whether the location is requested when one arrives.
 */
public class PushSettings {

    private List<ComponentRegistry> methods = new ArrayList<ComponentRegistry>();

    private boolean geolocationEnabled;

    public List<ComponentRegistry> getMethods() {
        return methods;
    }

    public boolean isGeolocationEnabled() {
        return geolocationEnabled;
    }
}
