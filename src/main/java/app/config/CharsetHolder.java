package app.config;

import strings.StringTable;

import registry.FactoryEntry;

/**
 * Holds a single factory entry created on construction.
 */
public class CharsetHolder {

    private FactoryEntry charset;

    /**
     * Created once here; the getter always returns this same instance.
     */
    public CharsetHolder() {
        charset = new FactoryEntry(StringTable.get(5727));
    }

    public FactoryEntry getCharset() {
        return charset;
    }

}
