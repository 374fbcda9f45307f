/*
 * Sets up a ComponentRegistry with the same string twice in super and a single addFactory call.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class TokenModel extends ComponentRegistry {

    public TokenModel() {

        super(StringTable.get(5245), StringTable.get(5245));

        addFactory(StringTable.get(5246), StringTable.get(5247));
    }
}
