package app.gsm;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor SDK's GSM table base (secure messaging): a subclass supplies the basic
 * symbols, the reserved bytes and the extended escapes; each is built once and then read only.
 */
public abstract class GsmTable {

    private Map<Byte, String> basicTable;
    private Map<Byte, String> extendedTable;
    private List<Byte> reservedBytes;

    protected abstract Map<Byte, String> basicSymbols();

    protected abstract List<Byte> reservedBytes();

    protected abstract Map<Byte, String> extendedEscapes();

    public synchronized Map<Byte, String> getBasicTable() {
        if (basicTable == null) {
            basicTable = Collections.unmodifiableMap(basicSymbols());
        }
        return basicTable;
    }

    public synchronized Map<Byte, String> getExtendedTable() {
        if (extendedTable == null) {
            extendedTable = Collections.unmodifiableMap(extendedEscapes());
        }
        return extendedTable;
    }

    public synchronized List<Byte> getReservedBytes() {
        if (reservedBytes == null) {
            reservedBytes = Collections.unmodifiableList(reservedBytes());
        }
        return reservedBytes;
    }
}
