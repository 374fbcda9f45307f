/*
 * Sets up a ComponentRegistry whose constructor passes two different table strings to super, then
 * makes factory, provider, handler, parser and format calls. It also carries a FieldOptions object
 * that getState returns.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

import nodes.FieldOptions;

public class MessageModel extends ComponentRegistry {

    /**
     * Created with the model; getState returns this same instance every time, so callers share and
     * change one object.
     */
    private FieldOptions state = new FieldOptions();

    public MessageModel() {

        super(StringTable.get(4777), StringTable.get(4778));

        // Some factory pairs put the higher index first (4780, 4779), while others keep ascending
        // order (4781, 4782).
        addFactory(StringTable.get(4780), StringTable.get(4779));
        addFactory(StringTable.get(4781), StringTable.get(4782));

        addFactory(StringTable.get(4784), StringTable.get(4783));
        addFactory(StringTable.get(4785), StringTable.get(4786));

        addFactory(StringTable.get(4787), StringTable.get(4788));

        addFactory(StringTable.get(4789), StringTable.get(4790));
        // Shares its second argument, entry 4790, with the call above, so two first keys are
        // registered against one value.
        addFactory(StringTable.get(4791), StringTable.get(4790));

        addProvider(StringTable.get(4792), StringTable.get(4792), StringTable.get(4793));
        addProvider(StringTable.get(4796), StringTable.get(4794), StringTable.get(4795));

        // Handlers are added only for 4780 and 4784, which are the first keys of the two
        // descending factory pairs.
        addHandler(StringTable.get(4780));
        addHandler(StringTable.get(4784));

        addParser(StringTable.get(4797), StringTable.get(4797));
        addParser(StringTable.get(4798), StringTable.get(4798));
        addParser(StringTable.get(4799), StringTable.get(4799));

        addFormat(StringTable.get(4800), StringTable.get(4801));
        // Reuses entry 4801 as the second argument, the same one used in the format call above.
        addFormat(StringTable.get(4802), StringTable.get(4801));
    }

    public FieldOptions getState() {

        return state;
    }
}
