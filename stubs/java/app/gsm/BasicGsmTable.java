package app.gsm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor SDK's basic GSM table (secure messaging): no symbol substitutions and
 * no extended escapes, so every character outside the kept set is written as a hex escape; the
 * reserved bytes are those the message format uses itself (as in ExtendedGsmTable).
 */
public final class BasicGsmTable extends GsmTable {

    @Override
    protected Map<Byte, String> basicSymbols() {
        return new HashMap<Byte, String>();
    }

    @Override
    protected List<Byte> reservedBytes() {
        return Arrays.asList((byte) 0x00, (byte) 0x0A, (byte) 0x0D, (byte) 0x3B, (byte) 0x60, (byte) 0x7E, (byte) 0x7F);
    }

    @Override
    protected Map<Byte, String> extendedEscapes() {
        return new HashMap<Byte, String>();
    }
}
