/*
 * Holds one ConfigSettings, built when the holder is created from a table string, and always
 * returns that same instance.
 */
package model;

import strings.StringTable;

import registry.ConfigSettings;

public class ConfigHolder {

    private ConfigSettings config = new ConfigSettings(StringTable.get(4763));

    public ConfigSettings getConfig() {

        return config;
    }
}
