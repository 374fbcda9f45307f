/*
 * Sets up a ComponentRegistry at construction: one table string goes to the super constructor as
 * both arguments, then there is one addFactory call and two addParser calls.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class AccountModel extends ComponentRegistry {

    public AccountModel() {

        super(StringTable.get(5252), StringTable.get(5252));

        addFactory(StringTable.get(5253), StringTable.get(5254));

        addParser(StringTable.get(5255), StringTable.get(5256));
        addParser(StringTable.get(5257), StringTable.get(5258));
    }
}
