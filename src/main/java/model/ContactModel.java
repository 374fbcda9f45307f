/*
 * Sets up a ComponentRegistry: one table string goes to super as both arguments, followed by a
 * single addFactory call.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class ContactModel extends ComponentRegistry {

    public ContactModel() {

        super(StringTable.get(5230), StringTable.get(5230));

        addFactory(StringTable.get(5231), StringTable.get(5232));
    }
}
