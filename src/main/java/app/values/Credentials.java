/*
 * A value holder with three extra string fields, each starting from its own string-table entry.
 * Plain setters store any string as given, including null, and the inherited value works the same
 * way.
 */
package app.values;

import strings.StringTable;

public class Credentials extends ValueHolder {
    private String primary   = StringTable.get(1068);                                                                          
    private String secondary = StringTable.get(1069);                                                                        
    private String tertiary  = StringTable.get(1070);                                                                           

    public String getTertiary() {
        return this.tertiary;
    }
    
    public String getSecondary() {
        return this.secondary;
    }
    
    public String getPrimary() {
        return this.primary;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }
    
    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
    
    public void setPrimary(String primary) {
        this.primary = primary;
    }
    
}
