/*
 * Supplies three lookup collections for a GSM codec: a map of 26 single-byte keys to string-table
 * entries, a list of seven reserved bytes, and a larger map from one-byte escape codes to strings
 * built from multi-byte sequences through CodecUtil.bytesToString. Each hook builds a new
 * collection on every call, and nothing is cached here. All keys are stored as signed Java bytes,
 * so any key from 0x80 up is a negative Byte. GsmCodec rejects reserved bytes while encoding and
 * decoding, and decodes an escaped hex pair through its table's extended map.
 */
package app.gsm;

import strings.StringTable;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GSM table providing the basic symbols, the reserved bytes and the extended
 * escape symbols.
 */
public final class ExtendedGsmTable
    extends GsmTable {

    /**
     * Builds a new map keyed by raw byte on every call. A lookup must produce the key with the
     * same byte cast, or a key such as 0xc6 will not match.
     */
    @Override
    protected final Map<Byte, String> basicSymbols() {
        // A HashMap keeps no order. If two keys ever held equal values,
        // GsmCodec.findEscapeSequence would return whichever key the iteration reached first.
        Map<Byte, String> symbols = new HashMap<Byte, String>();
        // The first 21 keys lie in the ASCII range 0x41 to 0x79. Each key takes the next
        // string-table entry in sequence, running from 527 up to 552 for the last key.
        symbols.put((byte) 0x41, StringTable.get(527));
        symbols.put((byte) 0x42, StringTable.get(528));
        symbols.put((byte) 0x43, StringTable.get(529));
        symbols.put((byte) 0x45, StringTable.get(530));
        symbols.put((byte) 0x48, StringTable.get(531));
        symbols.put((byte) 0x4B, StringTable.get(532));
        symbols.put((byte) 0x4D, StringTable.get(533));
        symbols.put((byte) 0x4F, StringTable.get(534));
        symbols.put((byte) 0x50, StringTable.get(535));
        symbols.put((byte) 0x53, StringTable.get(536));
        symbols.put((byte) 0x54, StringTable.get(537));
        symbols.put((byte) 0x58, StringTable.get(538));
        symbols.put((byte) 0x61, StringTable.get(539));
        symbols.put((byte) 0x63, StringTable.get(540));
        symbols.put((byte) 0x65, StringTable.get(541));
        symbols.put((byte) 0x69, StringTable.get(542));
        symbols.put((byte) 0x6F, StringTable.get(543));
        symbols.put((byte) 0x70, StringTable.get(544));
        symbols.put((byte) 0x73, StringTable.get(545));
        symbols.put((byte) 0x78, StringTable.get(546));
        symbols.put((byte) 0x79, StringTable.get(547));
        // The last five keys are above 0x7F, so the cast makes them negative: 0xc6, 0xcb, 0xe6,
        // 0xe8 and 0xeb are stored as -58, -53, -26, -24 and -21.
        symbols.put((byte) 0xc6, StringTable.get(548));
        symbols.put((byte) 0xcb, StringTable.get(549));
        symbols.put((byte) 0xe6, StringTable.get(550));
        symbols.put((byte) 0xe8, StringTable.get(551));
        symbols.put((byte) 0xeb, StringTable.get(552));
        // The caller gets a mutable map, but changes to it affect only that copy, because the next
        // call builds a new one.
        return symbols;
    }

    /**
     * GsmCodec throws when a character to encode, or an escaped hex pair being decoded, matches an
     * entry of its table's reserved list. None of these seven values is a key in extendedEscapes,
     * so that check never hides an escape defined below.
     */
    @Override
    protected final List<Byte> reservedBytes() {
        // Arrays.asList gives a fixed-size list, so add or remove throw
        // UnsupportedOperationException. contains compares Byte values, so a decoded (byte) 10
        // matches 0x0A.
        return Arrays.asList((byte) 0x00, (byte) 0x0A, (byte) 0x0D,
                (byte) 0x3B,
                (byte) 0x60,
                (byte) 0x7E,
                (byte) 0x7F);
    }

    /**
     * Maps each escape code to a string decoded from its byte sequence with the charset named by
     * string-table entry 375. GsmCodec.encode refuses to hex-escape a character whose first
     * charset byte is a key of its table's extended map, so every key added here also narrows what
     * can be hex-escaped.
     */
    @Override
    protected final Map<Byte, String> extendedEscapes() {
        Map<Byte, String> escapes = new HashMap<Byte, String>();
        // CodecUtil.bytesToString throws UnsupportedEncodingException only when the charset name
        // itself is unsupported. Malformed bytes do not cause the exception.
        try {
            // Keys 0x01 to 0x1F, except 0x0A and 0x0D, map to two-byte sequences led by 0xC4. The
            // trail bytes rise with the key but skip values, so these entries are written out one
            // by one.
            escapes.put((byte) 0x01, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x80));
            escapes.put((byte) 0x02, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x81));
            escapes.put((byte) 0x03, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x84));
            escapes.put((byte) 0x04, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x85));
            escapes.put((byte) 0x05, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x86));
            escapes.put((byte) 0x06, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x87));
            escapes.put((byte) 0x07, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x8C));
            escapes.put((byte) 0x08, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x8D));
            escapes.put((byte) 0x09, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x8E));
            // 0x0B follows 0x09 directly because 0x0A is in the reserved list, and 0x0E follows
            // 0x0C for the same reason with 0x0D.
            escapes.put((byte) 0x0B, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x8F));
            escapes.put((byte) 0x0C, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x92));
            escapes.put((byte) 0x0E, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x93));
            escapes.put((byte) 0x0F, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x96));
            escapes.put((byte) 0x10, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x97));
            escapes.put((byte) 0x11, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x98));
            escapes.put((byte) 0x12, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x99));
            escapes.put((byte) 0x13, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x9A));
            escapes.put((byte) 0x14, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0x9B));
            escapes.put((byte) 0x15, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xA2));
            escapes.put((byte) 0x16, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xA3));
            escapes.put((byte) 0x17, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xAA));
            escapes.put((byte) 0x18, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xAB));
            escapes.put((byte) 0x19, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xAE));
            escapes.put((byte) 0x1A, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xAF));
            escapes.put((byte) 0x1B, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xB6));
            escapes.put((byte) 0x1C, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xB7));
            escapes.put((byte) 0x1D, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xB9));
            escapes.put((byte) 0x1E, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xBA));
            escapes.put((byte) 0x1F, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xBB));
            // 0x22 and the run 0x5B to 0x5E are ASCII-range keys that are neither reserved nor
            // basic-symbol keys. 0x22 is led by 0xC3 and the run by 0xC5.
            escapes.put((byte) 0x22, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0xA7));
            escapes.put((byte) 0x5B, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x90));
            escapes.put((byte) 0x5C, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x91));
            escapes.put((byte) 0x5D, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xB0));
            escapes.put((byte) 0x5E, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xB1));
            // 0x7C is the last key below 0x80. 0x7E and 0x7F are reserved and so have no entry.
            escapes.put((byte) 0x7C, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0xAE));
            // 0x80 to 0x83, together with 0xA4 further down, are the only three-byte sequences in
            // the map, and each is led by 0xE2.
            escapes.put((byte) 0x80, CodecUtil.bytesToString(
                (byte) 0xE2, (byte) 0x96, (byte) 0xB6));
            escapes.put((byte) 0x81, CodecUtil.bytesToString(
                (byte) 0xE2, (byte) 0x96, (byte) 0xB2));
            escapes.put((byte) 0x82, CodecUtil.bytesToString(
                (byte) 0xE2, (byte) 0x97, (byte) 0x80));
            escapes.put((byte) 0x83, CodecUtil.bytesToString(
                (byte) 0xE2, (byte) 0x96, (byte) 0xBC));
            // 0x84 to 0x86 continue the 0xC4 run where 0x1F left off: 0x1F ends at trail 0xBB, and
            // these use 0xBC to 0xBE.
            escapes.put((byte) 0x84, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xBC));
            escapes.put((byte) 0x85, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xBD));
            escapes.put((byte) 0x86, CodecUtil.bytesToString(
                (byte) 0xC4, (byte) 0xBE));
            // offset counts from 1 to 8 in step with i and supplies the trail byte for each
            // generated entry.
            int offset = 1;
            // The byte loop variable stops at 0x0F, far below 127, so it cannot wrap around. The
            // loop adds exactly eight keys, 0x87 to 0x8E.
            for (byte i = 0x07; i <= 0x0E; i++) {
                // The int sum is cast back to a byte. For i = 0x07 it gives 135, stored as -121,
                // which equals (byte) 0x87 and also what GsmCodec.decode gets from (byte)
                // Integer.parseInt("87", 16). That key receives 0xC5 0x81, and i = 0x0E gives key
                // 0x8E with 0xC5 0x88.
                escapes.put(
                    (byte) (i + 0x80),
                    CodecUtil.bytesToString(
                        (byte) 0xC5,
                        (byte) (offset + 0x80)));
                // Without this increment, all eight keys would map to the same 0xC5 0x81 sequence.
                ++offset;
            }
            // Explicit entries resume at 0x8F, where the trail byte jumps from 0x88 to 0x94. The
            // loop above covers only the contiguous run.
            escapes.put((byte) 0x8F, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x94));
            escapes.put((byte) 0x90, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x95));
            escapes.put((byte) 0x91, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x98));
            escapes.put((byte) 0x92, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x99));
            escapes.put((byte) 0x93, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x9A));
            escapes.put((byte) 0x94, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0x9B));
            // Every key from 0x8F through 0xA1 is led by 0xC5.
            escapes.put((byte) 0x95, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xA4));
            escapes.put((byte) 0x96, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xA5));
            escapes.put((byte) 0x97, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xAA));
            escapes.put((byte) 0x98, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xAB));
            escapes.put((byte) 0x99, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xAE));
            escapes.put((byte) 0x9A, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xAF));
            escapes.put((byte) 0x9B, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xB2));
            escapes.put((byte) 0x9C, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xB3));
            escapes.put((byte) 0x9D, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xB8));
            escapes.put((byte) 0x9E, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xB9));
            escapes.put((byte) 0x9F, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xBA));
            escapes.put((byte) 0xA0, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xBB));
            escapes.put((byte) 0xA1, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xBC));
            // From 0xA2 on, the lead bytes mix 0xD0, 0xC5, 0xE2, 0xC3 and later 0xD1, so no simple
            // loop can generate these entries.
            escapes.put((byte) 0xA2, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x91));
            // 0xA3 and 0xA5 have no entry. When GsmCodec.decode meets such a byte, it falls back
            // to decoding that single byte with the codec's own charset name.
            escapes.put((byte) 0xA4, CodecUtil.bytesToString(
                (byte) 0xE2, (byte) 0x82, (byte) 0xAC));
            escapes.put((byte) 0xA6, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xA0));
            escapes.put((byte) 0xA7, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x93));
            escapes.put((byte) 0xA8, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xA1));
            escapes.put((byte) 0xA9, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x94));
            escapes.put((byte) 0xAA, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x96));
            escapes.put((byte) 0xAB, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x97));
            escapes.put((byte) 0xAC, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x98));
            escapes.put((byte) 0xAD, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x99));
            escapes.put((byte) 0xAE, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x9B));
            escapes.put((byte) 0xAF, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0x9F));
            escapes.put((byte) 0xB0, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xA3));
            escapes.put((byte) 0xB1, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xA4));
            escapes.put((byte) 0xB2, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xA6));
            escapes.put((byte) 0xB3, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xA7));
            escapes.put((byte) 0xB4, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xBD));
            escapes.put((byte) 0xB5, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xA8));
            escapes.put((byte) 0xB6, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xA9));
            escapes.put((byte) 0xB7, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xAD));
            escapes.put((byte) 0xB8, CodecUtil.bytesToString(
                (byte) 0xC5, (byte) 0xBE));
            escapes.put((byte) 0xB9, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xAE));
            escapes.put((byte) 0xBA, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xAF));
            escapes.put((byte) 0xBB, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB1));
            escapes.put((byte) 0xBC, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB2));
            escapes.put((byte) 0xBD, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB3));
            escapes.put((byte) 0xBE, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB4));
            escapes.put((byte) 0xBF, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB6));
            // 0xC1 is skipped, as are 0xC4, 0xC9, 0xCB, 0xCD and 0xCE further on.
            escapes.put((byte) 0xC0, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB7));
            escapes.put((byte) 0xC2, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB8));
            escapes.put((byte) 0xC3, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xB9));
            escapes.put((byte) 0xC5, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0x85));
            // 0xC6 is also a basicSymbols key, as is 0xE6 below. GsmCodec.decode reads only the
            // extended map for an escaped byte.
            escapes.put((byte) 0xC6, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0x86));
            escapes.put((byte) 0xC7, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xBA));
            escapes.put((byte) 0xC8, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xBB));
            escapes.put((byte) 0xCA, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xBC));
            escapes.put((byte) 0xCC, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xBD));
            escapes.put((byte) 0xCF, CodecUtil.bytesToString(
                (byte) 0xD0, (byte) 0xBF));
            // Keys 0xD0 to 0xFE are led mostly by 0xD1, mixed with 0xC3. The runs 0xD3 to 0xD6 and
            // 0xDA to 0xDD have no entry.
            escapes.put((byte) 0xD0, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x82));
            escapes.put((byte) 0xD1, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x84));
            escapes.put((byte) 0xD2, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x86));
            escapes.put((byte) 0xD7, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x87));
            escapes.put((byte) 0xD8, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0x98));
            escapes.put((byte) 0xD9, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x88));
            escapes.put((byte) 0xDE, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x89));
            escapes.put((byte) 0xE1, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0xA1));
            escapes.put((byte) 0xE5, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0xA5));
            escapes.put((byte) 0xE6, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0xA6));
            escapes.put((byte) 0xE7, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x8A));
            escapes.put((byte) 0xEE, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x8B));
            escapes.put((byte) 0xF0, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x8C));
            escapes.put((byte) 0xF1, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x8D));
            escapes.put((byte) 0xF7, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x8E));
            escapes.put((byte) 0xF8, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0xB8));
            escapes.put((byte) 0xFA, CodecUtil.bytesToString(
                (byte) 0xC3, (byte) 0xBA));
            // 0xFE is the highest key, and 0xFF has no entry.
            escapes.put((byte) 0xFE, CodecUtil.bytesToString(
                (byte) 0xD1, (byte) 0x8F));
        }
        catch (UnsupportedEncodingException e) {
            // The method still returns normally after printing the trace. Every put already needs
            // the charset, so an unsupported name fails at the first put and leaves the returned
            // map empty.
            e.printStackTrace();
        }

        // Each call returns a new mutable map.
        return escapes;
    }
}
