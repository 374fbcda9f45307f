package app.gsm;

import strings.StringTable;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains methods required by GSM codecs.
 *
 */
public class CodecUtil {

    /**
     * Decodes a base-40 string given as groups of four hexadecimal digits,
     * each group holding three characters. Space complexity: O(n), input
     * string length.
     *
     * @param base40Str    String input in hexadecimal
     * @return    the decoded string
     * @throws SecureMessagingSDKException
     */
    public static String decodeBase40(String base40Str)
        throws SecureMessagingSDKException {

        final int strLength = base40Str.length();
        // Each group is exactly four hex digits, so the length must be a multiple of 4. An empty
        // string yields an empty result.
        if (strLength % 4 != 0) {
            throw new SecureMessagingSDKException(-4841);
        }

        final int nbValues = strLength / 4;
        int decoded0, decoded1, decoded2;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nbValues; i++) {
            // A group that is not hex raises NumberFormatException rather than the SDK exception.
            int val = Integer.parseInt(
                          base40Str.substring(i * 4, (i + 1) * 4),
                          16);

            // The value is d2 * 1600 + d1 * 40 + d0. For example, 0x0FA1 (4001) gives d0 = 1, d1 =
            // 20 and d2 = 2.
            decoded0 = val % 40;
            decoded1 = (val - decoded0) / 40 % 40;
            decoded2 = (val - decoded0 - (40 * decoded1)) / 1600;

            // The modulo keeps d0 and d1 below 40. Only d2 can reach 40, for values from 64000 up
            // to 65535.
            if (decoded0 >= 40 || decoded1 >= 40 || decoded2 >= 40) {
                throw new SecureMessagingSDKException(-4841);
            }

            String alphabet = StringTable.get(374);
            // The most significant digit comes first, so each group yields its three characters in
            // the order d2, d1, d0.
            sb.append(new char[] {
                    alphabet.charAt(decoded2),
                    alphabet.charAt(decoded1),
                    alphabet.charAt(decoded0)
                });
        }

        return sb.toString();
    }

    /**
     * A null base returns null, and a base without the separator returns a one-element array.
     * Adjacent separators keep an empty piece between them, and a leading separator gives a
     * leading empty piece. The step past pos skips the whole separator.
     */
    public static String[] split(String base,
            String separator) {
        if (base == null) {
            return null;
        }

        // Past this stage, base is not null

        int pos = base.indexOf(separator);
        if (pos == -1) {
            return new String[] { base };
        }

        // Past this stage, pos != -1

        List<String> accumulator = new ArrayList<String>();
        String formerBase;

        do {
            accumulator.add(base.substring(0, pos));

            formerBase = base;
            // When the separator ends the base, the remainder becomes string-table entry 376
            // instead of a substring.
            base = (formerBase.length() > pos + separator.length()) ?
                base.substring(pos + separator.length()) :
                StringTable.get(376);

            pos = base.indexOf(separator);
        } while (pos != -1);

        // The final remainder is added only when it is neither null nor empty.
        if (!isEmpty(base)) {
            accumulator.add(base);
        }

        String[] array = new String[accumulator.size()];
        accumulator.toArray(array);
        return array;
    }

    /**
     * Converts bytes to their uppercase hexadecimal representation.
     *
     * @param data
     *            the data input
     *
     * @return the uppercase hexadecimal representation of the bytes, or null
     *         when the input is null
     */
    public static String toHex(byte[] data) {
        // A null array returns null, and an empty array returns an empty string.
        if (data == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The mask turns a negative byte into 0 to 255; for example, (byte) 0xA5 is -91 and
            // becomes "a5".
            String hex = Integer.toHexString(data[i] & 0xff);
            // Pads a single digit so every byte takes two characters, e.g. 0x0F gives "0f".
            if (hex.length() == 1) {
                sb.append('0');
            }

            sb.append(hex);
        }

        // Uppercased at the end, so "a5" is returned as "A5".
        return sb.toString().toUpperCase();
    }

    /**
     * Tests whether a String contains only hexadecimal digits.
     *
     * @param input    the String to be checked, which can be empty
     * @return                True if the String is in hexadecimal
     */
    public static boolean isHex(String input) {
        // A null or empty input counts as hex.
        if (isEmpty(input)) {
            return true;
        }

        char currentChar;
        for (int i = 0; i < input.length(); i++) {
            currentChar = input.charAt(i);

            if (!((currentChar >= '0' && currentChar <= '9')
                  || (currentChar >= 'A' && currentChar <= 'F')
                  || (currentChar >= 'a' && currentChar <= 'f'))) {

                return false;
            }
        }

        return true;
    }

    /**
     * Converts a hex string to a byte array. The input number of chars should
     * be even.
     *
     * @param input    the String to be converted, which can be empty
     * @return                an array of bytes, or null when the input is null
     */
    public static byte[] fromHex(String input) {
        if (input == null) {
            return null;
        }

        int i;
        // With an odd length the last character is dropped, e.g. "ABC" gives the single byte 0xAB.
        byte[] data = new byte[input.length() / 2];
        for (i = 0; i < input.length() / 2; i++) {
            // i << 1 is 2 * i. The first character of each pair is the high nibble, so "7F" gives
            // 7 * 16 + 15 = 127.
            data[i] = (byte) ((hexDigitValue(input.charAt(i << 1)) << 4) +
                               hexDigitValue(input.charAt((i << 1) + 1)));
        }

        return data;
    }

    /**
     * Value of a hex digit.
     *
     * @param digit    the digit to be converted
     * @return       the int value of the hex digit. assumes the character is valid hex digit
     */
    private static byte hexDigitValue(char digit) {
        // No validation happens here; the branches rely on the order '0' < 'A' < 'a', so a non-hex
        // character yields an arbitrary value.
        return (byte) ((digit < 'a') ?
                ((digit < 'A') ? (digit - '0') : (digit - 'A' + 10)) :
                (digit - 'a' + 10));
    }

    public static String bytesToString(byte... bytes)
            throws UnsupportedEncodingException {
        // The charset name comes from the string table. A name the runtime does not know raises
        // UnsupportedEncodingException.
        return new String(bytes, StringTable.get(375));
    }

    /**
     * Tests if the specified String is an empty String or not. It is considered
     * empty if it is either null or of size 0.
     *
     * @param source
     *            the String to check for emptiness
     * @return true, if the String is null or its size is 0
     */
    public static boolean isEmpty(String source) {
        return ((source == null) || (source.length() == 0));
    }
}
