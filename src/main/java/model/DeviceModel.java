/*
 * Sets up a ComponentRegistry entirely in its constructor: one table string goes to super twice,
 * then there are three addProvider calls and eleven addFormat calls, all with consecutive
 * StringTable entries.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class DeviceModel extends ComponentRegistry {

    public DeviceModel() {

        super(StringTable.get(5372), StringTable.get(5372));

        // Each addProvider call passes the last entry of its triple first, then the other two in
        // order; for example, 5375 comes before 5373 and 5374.
        addProvider(StringTable.get(5375), StringTable.get(5373), StringTable.get(5374));

        addProvider(StringTable.get(5378), StringTable.get(5376), StringTable.get(5377));

        addProvider(StringTable.get(5381), StringTable.get(5379), StringTable.get(5380));

        // Each addFormat call takes a pair of adjacent entries, running from 5382/5383 to
        // 5402/5403.
        addFormat(StringTable.get(5382), StringTable.get(5383));
        addFormat(StringTable.get(5384), StringTable.get(5385));
        addFormat(StringTable.get(5386), StringTable.get(5387));
        addFormat(StringTable.get(5388), StringTable.get(5389));
        addFormat(StringTable.get(5390), StringTable.get(5391));
        addFormat(StringTable.get(5392), StringTable.get(5393));
        addFormat(StringTable.get(5394), StringTable.get(5395));
        addFormat(StringTable.get(5396), StringTable.get(5397));
        addFormat(StringTable.get(5398), StringTable.get(5399));
        addFormat(StringTable.get(5400), StringTable.get(5401));
        addFormat(StringTable.get(5402), StringTable.get(5403));
    }
}
