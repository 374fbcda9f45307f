/*
 * Follows the same pattern as ProfileModel: three factories, one provider with its third entry
 * (5297) first, four parsers and one format.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class SettingsModel extends ComponentRegistry {

    public SettingsModel() {

        super(StringTable.get(5288), StringTable.get(5288));

        addFactory(StringTable.get(5289), StringTable.get(5290));
        addFactory(StringTable.get(5291), StringTable.get(5292));
        addFactory(StringTable.get(5293), StringTable.get(5294));

        addProvider(StringTable.get(5297), StringTable.get(5295), StringTable.get(5296));

        // Each parser call repeats one entry as both arguments, running from 5298 to 5301.
        addParser(StringTable.get(5298), StringTable.get(5298));
        addParser(StringTable.get(5299), StringTable.get(5299));
        addParser(StringTable.get(5300), StringTable.get(5300));
        addParser(StringTable.get(5301), StringTable.get(5301));

        addFormat(StringTable.get(5302), StringTable.get(5303));
    }
}
