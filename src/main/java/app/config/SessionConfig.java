/*
 * Passes string-table entry 5756 to the ComponentRegistry constructor and creates one Options
 * instance, which getOptions returns on every call.
 */
package app.config;

import strings.StringTable;

import registry.ComponentRegistry;
import settings.Options;

/**
 * Registry entry that holds an options object.
 */
public class SessionConfig extends ComponentRegistry {

    private Options options;

    public SessionConfig() {
        super(StringTable.get(5756));
        options = new Options();
    }

    public Options getOptions() {
        return options;
    }
}
