package app.gsm;

import strings.StringTable;

/**
 * This class implements the GsmCodec abstract class and sets the default table
 * as a BasicGsmTable object.
 *
 */
public final class DefaultGsmCodec
    extends GsmCodec {

    /**
     * Uses a BasicGsmTable and string-table entry 467 as the charset name instead of the default
     * from entry 485.
     */
    public DefaultGsmCodec() {
        super(new BasicGsmTable(), StringTable.get(467));
    }
}
