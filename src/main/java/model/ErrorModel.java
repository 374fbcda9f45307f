/*
 * Sets up a ComponentRegistry with one addProvider call and two addFormat calls; like DeviceModel,
 * the provider call passes the third entry (4912) ahead of 4910 and 4911.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class ErrorModel extends ComponentRegistry {

    public ErrorModel() {

        super(StringTable.get(4909), StringTable.get(4909));

        addProvider(StringTable.get(4912), StringTable.get(4910), StringTable.get(4911));

        addFormat(StringTable.get(4913), StringTable.get(4914));
        addFormat(StringTable.get(4915), StringTable.get(4916));
    }
}
