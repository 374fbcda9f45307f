package notify;

/**
 * String helpers of the notification client: the empty check of its settings and message fields, and the text form of
 * the token bytes that TokenPayload sends.
 */
public final class ByteEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteEncoder() {
    }

    /**
     * Tells whether a string is null or has no characters.
     *
     * @param value the string
     * @return true when the string is null or empty
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Encodes bytes as uppercase hexadecimal text, two digits a byte.
     *
     * @param data the bytes
     * @return the hexadecimal text
     */
    public static String encode(byte[] data) {
        char[] text = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            text[2 * i] = HEX[(data[i] >> 4) & 0x0F];
            text[2 * i + 1] = HEX[data[i] & 0x0F];
        }
        return new String(text);
    }
}
