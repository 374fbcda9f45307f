/*
 * Sets up a ComponentRegistry with seven addFactory calls, each on a descending pair of entries,
 * and then seven addHandler calls. Each handler uses the first key of the matching factory.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class TransactionModel extends ComponentRegistry {

    public TransactionModel() {

        super(StringTable.get(5262), StringTable.get(5262));

        // The even entry goes first, so the pairs run 5264/5263, 5266/5265 and so on up to
        // 5276/5275.
        addFactory(StringTable.get(5264), StringTable.get(5263));

        addFactory(StringTable.get(5266), StringTable.get(5265));

        addFactory(StringTable.get(5268), StringTable.get(5267));

        addFactory(StringTable.get(5270), StringTable.get(5269));

        addFactory(StringTable.get(5272), StringTable.get(5271));

        addFactory(StringTable.get(5274), StringTable.get(5273));

        addFactory(StringTable.get(5276), StringTable.get(5275));

        // The handler keys repeat the factory first arguments in the same order, from 5264 to
        // 5276.
        addHandler(StringTable.get(5264));

        addHandler(StringTable.get(5266));

        addHandler(StringTable.get(5268));

        addHandler(StringTable.get(5270));

        addHandler(StringTable.get(5272));

        addHandler(StringTable.get(5274));

        addHandler(StringTable.get(5276));
    }
}
