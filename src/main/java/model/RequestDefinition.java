package model;

import settings.Options;

/**
 * A request a config block or an endpoint can send: its options and whether it is hidden.
 */
public class RequestDefinition {

    private Options options = new Options();

    private boolean hidden;

    public Options getOptions() {
        return options;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return !hidden;
    }
}
