/*
 * Passes two different table strings to super and then adds one handler.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class StatusModel extends ComponentRegistry {

    public StatusModel() {

        super(StringTable.get(5226), StringTable.get(5227));

        addHandler(StringTable.get(5228));
    }
}
