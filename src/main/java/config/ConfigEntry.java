package config;

import b4.ParameterSettings;

/**
 * A token entry of the catalog: the 1-based index of the token it shows, whether its value can
 * be edited, and the settings of the request made for it.
 */
public class ConfigEntry {

    private int index;

    private boolean editable;

    private ParameterSettings settings = new ParameterSettings();

    public int getIndex() {
        return index;
    }

    public boolean isEditable() {
        return editable;
    }

    public ParameterSettings getSettings() {
        return settings;
    }
}
