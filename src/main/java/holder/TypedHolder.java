/*
 * Holds a value with its Class object; toString formats the type first and then the value, using a
 * format string taken from StringTable.
 */
package holder;

import strings.StringTable;

public class TypedHolder<T> {

    private Class<T> type;

    private T value;

    @Override
    public String toString() {

        return String.format(StringTable.get(3472), type, value);
    }

    public T getValue() {

        return value;
    }

    public Class<T> getType() {

        return type;
    }
}
