package registry;

import config.ParameterSet;

/**
 * A menu entry descriptor: the name shown for the entry, an optional label and the text style
 * of the row. A registry also keeps one, built from the second string it was created with.
 */
public class ConfigSettings {

    private String name;

    private String label;

    private HandlerConfig params;

    private ParameterSet defaults;

    public ConfigSettings(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The request a token entry makes: its options by default. */
    public ParameterSet getDefaults() {
        if (defaults == null) {
            defaults = new ParameterSet();
        }
        return defaults;
    }

    public HandlerConfig getParams() {
        return params;
    }

    public void setParams(HandlerConfig params) {
        this.params = params;
    }
}
