/*
 * Sets up a ComponentRegistry with three addFactory pairs, one addProvider call whose third entry
 * (5340) comes first, four addParser calls and one addFormat call.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class ProfileModel extends ComponentRegistry {

    public ProfileModel() {

        super(StringTable.get(5331), StringTable.get(5331));

        addFactory(StringTable.get(5332), StringTable.get(5333));
        addFactory(StringTable.get(5334), StringTable.get(5335));
        addFactory(StringTable.get(5336), StringTable.get(5337));

        addProvider(StringTable.get(5340), StringTable.get(5338), StringTable.get(5339));

        // Each parser call passes the same table entry as both arguments, for example 5341 and
        // 5341.
        addParser(StringTable.get(5341), StringTable.get(5341));
        addParser(StringTable.get(5342), StringTable.get(5342));
        addParser(StringTable.get(5343), StringTable.get(5343));
        addParser(StringTable.get(5344), StringTable.get(5344));

        addFormat(StringTable.get(5345), StringTable.get(5346));
    }
}
