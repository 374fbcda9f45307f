/*
 * Sets up a ComponentRegistry with a single addFactory call, and holds an Options object that is
 * created with the model and returned by getSpec.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

import settings.Options;

public class SessionModel extends ComponentRegistry {

    private Options spec = new Options();

    public SessionModel() {

        super(StringTable.get(5235), StringTable.get(5235));

        addFactory(StringTable.get(5236), StringTable.get(5237));
    }

    public Options getSpec() {

        return spec;
    }
}
