/*
 * Offers a public facade over cipher, hash, MAC, random and key-derivation code, plus hex
 * conversion and simple character checks on strings and byte arrays. encrypt and decrypt first run
 * validateParams, which checks key, IV and data sizes for each algorithm and mode. They then reach
 * CipherPrimitives through a private cipherOperation and turn any UtilitiesSDKException into its
 * error code inside a CodecResult. Most other public methods forward straight to CipherPrimitives,
 * backend_crypto or the numeric parser. decryptToString assembles a key and IV from the static
 * fragment arrays and decrypts hex input with algorithm 3 in mode 4.
 */
package crypto;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import java.io.UnsupportedEncodingException;

import values.ParsedValue;

public final class CryptoUtil {

    /**
     * Four 8-byte fragments that decryptToString copies in order into one 32-byte key.
     */
    private static final byte keyBytes0[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte keyBytes1[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte keyBytes2[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte keyBytes3[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Two 8-byte fragments that decryptToString joins into a 16-byte IV.
     */
    private static final byte ivBytes0[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte ivBytes1[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Returns 0 when the inputs fit, otherwise the first failing code: null key -4203, null data
     * -4205, unknown algorithm -4201, unknown mode -4202, then the size checks below, and last
     * -4232 for mode 4 without an IV. Modes 3 and 4 skip the block-length check on data, so any
     * data length passes for them.
     */
    private static int validateParams(byte algorithm, byte cipherMode, byte key[], byte iv[], byte data[]) {
        if(key == null)
            return -4203;
        if(data == null)
            return -4205;
        if(algorithm != 1 && algorithm != 2 && algorithm != 3)
            return -4201;
        if(cipherMode != 1 && cipherMode != 2 && cipherMode != 3 && cipherMode != 4)
            return -4202;
        switch(algorithm) {
            case 1:
                // Algorithm 1 takes only 8-byte keys and 8-byte blocks; for example, 20 bytes of
                // data in mode 1 fail with -4206 because 20 % 8 is 4.
                if(key.length != 8)
                    return -4204;
                if(cipherMode != 3 && cipherMode != 4 && data.length % 8 != 0)
                    return -4206;
                // An IV is optional here except in mode 4; when one is given for modes 2, 3 or 4,
                // it must match the block size.
                if((cipherMode == 2 || cipherMode == 4 || cipherMode == 3) && iv != null && iv.length != 8)
                    return -4207;
                break;

            case 2:
                if(key.length != 16 && key.length != 24)
                    return -4204;
                if(cipherMode != 3 && cipherMode != 4 && data.length % 8 != 0)
                    return -4206;
                if((cipherMode == 2 || cipherMode == 4 || cipherMode == 3) && iv != null && iv.length != 8)
                    return -4207;
                break;

            default:
                // Algorithm 3 accepts 16-, 24- or 32-byte keys and uses 16-byte blocks and IVs.
                if(key.length != 16 && key.length != 24 && key.length != 32)
                    return -4204;
                if(cipherMode != 3 && cipherMode != 4 && data.length % 16 != 0)
                    return -4206;
                if((cipherMode == 2 || cipherMode == 4 || cipherMode == 3) && iv != null && iv.length != 16)
                    return -4207;
                break;
        }
        if(cipherMode == 4 && iv == null)
            return -4232;
        return 0;
    }

    // Counts the '0' characters in the array
    private static int countZeroBytes(byte data[]) {
        int i = 0;
        for(int j = 0; j < data.length; j++)
            if(data[j] == 48)
                i++;

        return i;
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, so {0x0A, 0xFF} gives "0AFF"; the
     * output is uppercase, and null input returns null.
     */
    public static String toHex(byte bytes[]) {
        if(bytes == null)
            return null;
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 255);
            if(s.length() == 1)
                stringbuffer.append('0');
            stringbuffer.append(s);
        }

        return stringbuffer.toString().toUpperCase();
    }

    /**
     * Validation errors return before any cipher work; on success the code is the 0 from
     * validation and the data is the plaintext.
     */
    public static CodecResult decrypt(byte algorithm, byte cipherMode, byte key[], byte iv[], byte data[]) {
        int error = validateParams(algorithm, cipherMode, key, iv, data);
        if(error != 0)
            return new CodecResult(error);
        try {
            byte result[] = cipherOperation(false, algorithm, cipherMode, key, iv, data);
            return new CodecResult(error, result);
        }
        catch(UtilitiesSDKException sdkException) {
            return new CodecResult(sdkException.a());
        }
    }

    /**
     * Checks run in the order algorithm, password, salt, iterations, key length; only algorithm 3
     * is accepted, and the data is whatever KeyDerivation.derive returns.
     */
    public static CodecResult deriveKeyStream(byte algorithm, byte password[], byte salt[], int iterations, int keyLength) {
        if(algorithm != 3)
            return new CodecResult(-4201);
        if(password == null)
            return new CodecResult(-4210);
        if(salt == null)
            return new CodecResult(-4211);
        if(iterations <= 0)
            return new CodecResult(-4212);
        if(keyLength == 0)
            return new CodecResult(-4209);
        KeyDerivation keyderivation = new KeyDerivation();
        byte key[] = keyderivation.derive(password, salt, iterations, keyLength);
        return new CodecResult(0, key);
    }

    public static CodecResult encrypt(byte algorithm, byte cipherMode, byte key[], byte iv[], byte data[]) {
        int error = validateParams(algorithm, cipherMode, key, iv, data);
        if(error != 0)
            return new CodecResult(error);
        try {
            byte encrypted[] = cipherOperation(true, algorithm, cipherMode, key, iv, data);
            return new CodecResult(error, encrypted);
        }
        catch(UtilitiesSDKException sdkexception) {
            return new CodecResult(sdkexception.a());
        }
    }

    /**
     * Reads hex digit pairs and writes one byte per pair starting at dstOff, returning the count
     * written. A trailing odd character is ignored, so "ABC" writes one byte, 0xAB. The caller
     * must supply room for length/2 bytes.
     */
    public static int hexToBytesInto(String hexString, byte destBuf[], int dstOff) {
        int bytesWritten = hexString.length() / 2;
        for(int i = 0; i < bytesWritten; i++) {
            int i2 = i * 2;
            // The high digit is shifted left four bits and the low digit added: "3F" gives 3*16 +
            // 15 = 63.
            destBuf[dstOff + i] = (byte)((hexDigitValue(hexString.charAt(i2)) << 4) + hexDigitValue(hexString.charAt(i2 + 1)));
        }
        return bytesWritten;
    }

    /**
     * Picks the range by comparing against 'a' and then 'A', so both letter cases map to 10..15
     * and anything below 'A' is treated as a decimal digit; other characters are not rejected and
     * get whatever that arithmetic yields.
     */
    private static byte hexDigitValue(char c) {
        if(c >= 'a')
            return (byte)((c - 97) + 10);
        if(c >= 'A')
            return (byte)((c - 65) + 10);
        else
            return (byte)(c - 48);
    }

    /**
     * Sizes the result at half the string length and fills it through hexToBytesInto; null returns
     * null.
     */
    public static byte[] hexToBytes(String hexString) {
        if(hexString == null)
            return null;        
        byte result[] = new byte[hexString.length() / 2];
        hexToBytesInto(hexString, result, 0);
        return result;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null or empty strings count as valid; otherwise each character must be an ASCII digit or
     * letter.
     */
    public static boolean isAlphanumeric(String str) {
        if(isNullOrEmpty(str))
            return true;
        for(int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if((c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z'))
                return false;
        }

        return true;
    }

    /**
     * Null, empty or all-zero arrays count as digit-only through isAllZero; otherwise every byte
     * must be an ASCII '0' to '9'.
     */
    public static boolean isDigitsOnly(byte bytes[]) {
        if(isAllZero(bytes))
            return true;
        for(int i = 0; i < bytes.length; i++) {
            char c = (char)bytes[i];
            if(c < '0' || c > '9')
                return false;
        }

        return true;
    }

    /**
     * Null and empty arrays return true, as do arrays whose bytes are all 0.
     */
    public static boolean isAllZero(byte bytes[]) {
        if(bytes == null || bytes.length == 0)
            return true;
        for(int i = 0; i < bytes.length; i++)
            if(bytes[i] != 0)
                return false;

        return true;
    }

    /**
     * Encodes with the platform default charset, runs the check, then overwrites the temporary
     * byte copy before returning.
     */
    public static boolean isDigitsOnlyString(String str) {
        byte bytes[] = null;
        if(str != null)
            bytes = str.getBytes();
        boolean result = isDigitsOnly(bytes);
        wipeBytes(bytes);
        return result;
    }

    /**
     * Null or empty is accepted; otherwise each character must be 0-9, A-F or a-f.
     */
    public static boolean isHexString(String str) {
        if(isNullOrEmpty(str))
            return true;
        for(int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f'))
                return false;
        }

        return true;
    }

    @Deprecated
    public static boolean isArithmeticSequence(byte bytes[]) {
        // Checks whether consecutive byte differences are all equal, so "1357" passes with a
        // difference of -2 at each step and "1358" fails. Arrays accepted by isAllZero return
        // true, and so do inputs such as "0001" or "1000", where exactly one end is '0' and every
        // other byte is '0'.
        if(isAllZero(bytes))
            return true;
        if(bytes[0] == 48 ^ bytes[bytes.length - 1] == 48 && countZeroBytes(bytes) == bytes.length - 1)
            return true;
        // diffs[i] is bytes[i] - bytes[i+1]; for a single byte diffs is empty, the loop never
        // runs, and the result is true.
        int diffs[] = new int[bytes.length - 1];
        for(int i = 0; i < bytes.length - 1; i++)
            diffs[i] = bytes[i] - bytes[i + 1];

        for(int i = 0; i < bytes.length - 2; i++)
            if(diffs[i] != diffs[i + 1])
                return false;

        return true;
    }

    /**
     * Overwrites the array in place; null is ignored.
     */
    public static void wipeBytes(byte bytes[]) {
        if(bytes != null) {
            for(int i = 0; i < bytes.length; i++)
                bytes[i] = 0;
        }
    }

    /**
     * Passes straight to CipherPrimitives, so encrypt and decrypt share one path; it throws
     * UtilitiesSDKException instead of returning a code.
     */
    private static byte[] cipherOperation(boolean encrypt, byte algorithm, byte cipherMode, byte key[], byte iv[], byte data[])
        throws UtilitiesSDKException {
        return CipherPrimitives.cipherOperation(encrypt, algorithm, cipherMode, key, iv, data);
    }

    /**
     * Forwards unchanged to backend_crypto; the result and its codes come from there.
     */
    public static CodecResult processPair(byte inputA[], byte inputB[]) {
        return backend.backend_crypto.processPair(inputA, inputB);
    }

    /**
     * Forwards every table and both key tables unchanged to backend_crypto, in the same order.
     */
    public static CodecResult processTables(tables.KeyTable workingKey, byte inputA[][][][], byte inputB[][][][],
            byte inputC[][][][][], byte inputD[][][][][], byte inputE[][][][][][], byte inputF[][][][][],
            byte inputG[][][][][][], byte inputH[][][][], byte inputI[][][][][], tables.KeyTable workingKey2,
            byte inputJ[][][][], byte seed[]) {
        return backend.backend_crypto.processTables(workingKey, inputA, inputB, inputC, inputD, inputE, inputF, inputG, inputH, inputI, workingKey2, inputJ, seed);
    }

    public static CodecResult processBlocks(byte inA[], byte inB[]) {
      return backend.backend_crypto.processBlocks(inA, inB);
    }

    /**
     * Forwards to the numeric parser unchanged.
     */
    public static ParsedValue parseToken(String numericToken) {
        return parsing.numeric.parse(numericToken);
    }

    /**
     * The random, hash and MAC entries are thin forwarders; validation and error codes come from
     * CipherPrimitives.
     */
    public static CodecResult generateRandomBytes(int length) {
        return crypto.CipherPrimitives.generateRandom(length);
    }

    public static CodecResult hashData(byte hashAlgo, byte dataToHash[]) {
        return crypto.CipherPrimitives.hashByType(hashAlgo, dataToHash);
    }

    public static CodecResult computeHmac(byte hmacAlgo, byte hmacData[], byte hmacKey[]) {
        return crypto.CipherPrimitives.macByType(hmacAlgo, hmacData, hmacKey);
    }

    // Decrypts a hex string with the built-in key and IV, assembled from their parts
    public static String decryptToString(String encStr) {
    	String result = null;

        // The 32-byte key is the four key fragments in order, and the 16-byte IV is the two IV
        // fragments in order.
        byte[] keyData = new byte[32];
        System.arraycopy(keyBytes0, 0, keyData, 0, keyBytes0.length);
        System.arraycopy(keyBytes1, 0, keyData, 8, keyBytes1.length);
        System.arraycopy(keyBytes2, 0, keyData, 16, keyBytes2.length);
        System.arraycopy(keyBytes3, 0, keyData, 24, keyBytes3.length);
        byte[] ivBytes = new byte[16];
        System.arraycopy(ivBytes0, 0, ivBytes, 0, ivBytes0.length);
        System.arraycopy(ivBytes1, 0, ivBytes, 8, ivBytes1.length);

        // Algorithm 3 with mode 4 requires an IV and accepts any data length in validateParams. A
        // null encStr gives null data, so decrypt returns -4205 and this method returns null.
        CodecResult codecResult = CryptoUtil.decrypt((byte) 3, (byte) 4, keyData, ivBytes, hexToBytes(encStr));
        if (codecResult.getErrorCode() == 0) {
            try {
                // Bytes are decoded with the charset named by a string-table entry; a failed
                // decrypt or an unsupported charset leaves result null.
                result = new String(codecResult.getData(), StringTable.get(429));
            } catch (UnsupportedEncodingException e) {
                // result stays null
            }
        }

        return result;
    }
}
