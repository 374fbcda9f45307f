/*
 * Holds one mutable string, initialized from a string-table entry, with a plain getter and setter.
 */
package app.values;

import strings.StringTable;

public class ValueHolder {
    private String value = StringTable.get(1051); 

    public String getValue() {
        return this.value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
}
