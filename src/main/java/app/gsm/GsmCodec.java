package app.gsm;

import strings.StringTable;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Base class of the GSM codecs. It holds the methods needed for the encoding
 * and the decoding between plain text and the default and extended tables.
 *
 */
public abstract class GsmCodec {

    /**
     * Shared by all codecs and filled once in the static block. encode maps keys to values and
     * decode maps values back to keys, so values must stay distinct for the reverse lookup to be
     * unambiguous.
     */
    private static final Map<String, String> escapeMap = new HashMap<String, String>();

    static {
        escapeMap.put(StringTable.get(481),
                         StringTable.get(482));
        escapeMap.put(StringTable.get(483),
                         StringTable.get(484));
    }

    private final GsmTable table;

    private String charsetName;

    /**
     * Package-private hook that returns true here, which makes encode reject characters above
     * 0xFF.
     */
    boolean allowsWideChars() {
        return true;
    }

    /**
     * Finds the escape sequence corresponding to the specified character,
     * according to the reference table passed as a parameter.
     *
     * @param reference    a map from byte codes to characters
     * @param character    the character we search an escape sequence for
     * @return    the escape sequence in the reference table matching the
     *             specified character as a String, or null if there is no match.
     */
    private static String findEscapeSequence(
            Map<Byte, String> reference,
            String character) {
        // A null table is treated as having no match.
        if (reference == null) {
            return null;
        }

        String value = null;
        // The containsValue check skips the scan when there is no match. If several bytes map to
        // the same character, the first in the map's iteration order wins.
        if (reference.containsValue(character)) {
            String key;

            for(Byte byteKey : reference.keySet()) {
                key = String.format(StringTable.get(486),
                        byteKey);

                if (character.equals(reference.get(byteKey))) {
                    value = StringTable.get(487) +
                                     key;
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Finds the key corresponding to the value matching the input parameter in
     * an escape map.
     *
     * @param string    the value searched in the escape map
     * @return    the matching key, or null if none.
     */
    private static String findKeyByValue(String string) {
        // Linear scan; with duplicate values, the first entry in HashMap iteration order would
        // win.
        for(Map.Entry<String, String> entry : escapeMap.entrySet()) {
            if (string.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Internal class constructor. Forces the developer to specify a GSM table.
     *
     * @param theTable    the GSM table the codec must reference
     */
    GsmCodec(GsmTable theTable) {
        // Uses the charset name from string-table entry 485 when none is given.
        this(theTable, StringTable.get(485));
    }

    GsmCodec(GsmTable theTable, String charsetName) {
        table = theTable;
        this.charsetName = charsetName;
    }

    /**
     * Encodes a String into a GSM String.
     *
     * @param input    the plain text String used as input. A null input is
     *                replaced by a default value.
     * @return    the encoded version of the specified String.
     * @throws SecureMessagingSDKException
     */
    @SneakyThrows
    public final String encode(String input) {
        // A null input is encoded as the string-table default instead of failing.
        if (input == null) {
            input = StringTable.get(488);
        }

        StringBuilder returnedString = new StringBuilder(input.length());
        try {
            String encodedChar;

            for (int i = 0; i < input.length(); i++) {
                char originalChar = input.charAt(i);
                encodedChar = String.valueOf(originalChar);

                // Case 1 : The inputted char is kept as is
                if (StringTable.get(489)
                        .contains(encodedChar)) {
                    // No changes needed, these chars will be decoded as is
                }
                // Case 2 : The inputted char is one needing a basic escape
                else if (escapeMap.containsKey(encodedChar)) {
                    encodedChar = escapeMap.get(encodedChar);
                }
                // Case 3 : The character is found in the extended table and
                // should be encoded accordingly.
                else {
                    String encodeResult = findEscapeSequence(table.getExtendedTable(),
                                                             encodedChar);
                    if (encodeResult == null) {
                        // Case 4 : The character needs to be encoded with the
                        // basic
                        // table

                        encodeResult = findEscapeSequence(table.getBasicTable(),
                                                          encodedChar);
                        if (encodeResult == null) {
                            // Case 5 : The character needs to be written as a
                            // hex escape

                            if (allowsWideChars() && (originalChar > 0xff)) {
                                throw new SecureMessagingSDKException(-4861);
                            }

                            // The cast keeps only the low 8 bits. Reserved bytes are refused here
                            // because decode rejects them as well.
                            if (table.getReservedBytes().contains((byte) originalChar)) {
                                throw new SecureMessagingSDKException(-4861);
                            }

                            // Only the first encoded byte is tested. If the extended table holds
                            // it, decode would read the escape back as the extended symbol, so
                            // encoding is refused to keep the round trip.
                            byte[] bytesArray = encodedChar.getBytes(charsetName);
                            if (table.getExtendedTable()
                                    .containsKey(bytesArray[0])) {
                                throw new SecureMessagingSDKException(-4861);
                            }

                            // Every encoded byte is written as two uppercase hex digits after the
                            // prefix from string-table entry 490.
                            encodedChar =
                                StringTable.get(490) +
                                CodecUtil.toHex(bytesArray);
                        }
                        else {
                            encodedChar = encodeResult;
                        }
                    }
                    else {
                        encodedChar = encodeResult;
                    }
                }

                returnedString.append(encodedChar);
            }
        }
        catch (SecureMessagingSDKException e) {
            // SDK exceptions keep their own code. Any other failure, such as an unknown charset,
            // is wrapped as -4800. @SneakyThrows lets the checked exception escape without a
            // throws clause.
            throw e;
        }
        catch (Exception e) {
            throw new SecureMessagingSDKException(-4800, e);
        }

        return returnedString.toString();
    }

    /**
     * Decodes a GSM encoded String into a regular String.
     *
     * @param gsmString    The encoded String inputted to this method
     * @return                A regular string
     * @throws SecureMessagingSDKException
     */
    @SneakyThrows
    public final String decode(String gsmString) {
        // A null input fails inside the try block and is reported as -4800.
        try {
            StringBuilder returnedString = new StringBuilder(
                    gsmString.length());

            String current;
            for (int i = 0; i < gsmString.length(); i++) {
                current = String.valueOf(gsmString.charAt(i));
                // Case 1 : The current character starts an escaped byte
                if (StringTable.get(491)
                        .equals(current)) {

                    // The marker needs two characters after it. For example, a marker at index 2
                    // in a five-character string reads indexes 3 and 4.
                    if (i + 3 > gsmString.length()) {
                        throw new SecureMessagingSDKException(-4841);
                    }

                    current = gsmString.substring(i + 1,
                                                  i + 3);

                    if (!CodecUtil.isHex(current)) {
                        throw new SecureMessagingSDKException(-4841);
                    }

                    // Two hex digits give 0 to 255. The cast makes values from 0x80 upward
                    // negative, which matches the (byte)-cast keys of the tables.
                    byte currentByte = (byte) Integer.parseInt(current,
                                                               16);

                    // Mirrors encode, which never writes a reserved byte as an escape.
                    if (table.getReservedBytes().contains(currentByte)) {
                        throw new SecureMessagingSDKException(-4841);
                    }

                    // Case 2 : The current character is a character
                    // that needs to be decoded from an extended table
                    Map<Byte, String> extendedSymbols = table.getExtendedTable();
                    // The extended table wins; otherwise the single byte is decoded with this
                    // codec's charset. The i += 2 below, plus the loop step, moves past the marker
                    // and both digits.
                    returnedString.append(
                        (extendedSymbols.containsKey(currentByte)) ?
                           extendedSymbols.get(currentByte) :
                            new String(new byte[]{ currentByte }, charsetName));

                    // Skip the two hex digits
                    i += 2;
                }
                // Case 3 : The current character needs to be decoded
                // back as its regular self
                else if (escapeMap.containsValue(current)) {
                    // Checked only after the escape marker, so the marker character itself is
                    // never treated as an escaped value.
                    returnedString.append(findKeyByValue(current));
                }
                // Case 4 : Default case, we add the character we have to the
                // StringBuilder, and we don't modify it.
                else {
                    returnedString.append(current);
                }
            }

            return returnedString.toString();
        } catch (SecureMessagingSDKException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SecureMessagingSDKException(-4800, e);
        }
    }
}
