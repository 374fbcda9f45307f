package config;

import registry.ComponentRegistry;

import settings.Options;

/**
 * The default parameters of the config request: the request options, its messages, whether the
 * request is enabled and whether it must succeed.
 */
public class ParameterSet extends ComponentRegistry {

    private Options options = new Options();

    private boolean enabled;

    private boolean required;

    public ParameterSet() {
        super();
    }

    public Options getOptions() {
        return options;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRequired() {
        return required;
    }
}
