/*
 * Abstract source of a host string and an integer environment; the static instance must be
 * assigned before getInstance is called, or it throws.
 */
package app.auth;

import strings.StringTable;

public abstract class ConfigSource {
    protected static ConfigSource instance;

    public static ConfigSource getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(StringTable.get(4682));
    }

    public abstract String getHost();

    public abstract int getEnvironment();
}
