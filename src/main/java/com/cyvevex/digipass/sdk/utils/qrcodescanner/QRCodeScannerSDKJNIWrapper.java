package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import strings.StringTable;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper for the native library.
 */
public class QRCodeScannerSDKJNIWrapper {

    /**
     * Decodes a Cronto image.
     *
     * @param image
     *            The image data.
     * @param width
     *            The width of the image.
     * @param height
     *            The height of the image.
     * @return The decoded image, hexadecimal-encoded, or null if it could not be decoded.
     */
    public static String DecodeCrontoImage(byte[] image, int width, int height) {
        // Any failure while decrypting, extracting or hex-encoding returns null, the same as a
        // failed predecode.
        String result = null;
        // All-zero key and initialization vector used to decrypt images.
        byte[] key = new byte[16];
        // Both arrays are 16 bytes, the key and IV sizes decryptAes documents.
        byte[] initVector = new byte[16];
        // Predecode
        QRCodeScannerSDKJNIResult decodeResult = PredecodeCrontoImage(image, width, height);
        if (decodeResult != null) {
            // Decrypt & end decoding.
            try {
                byte[] decryptedData = decryptAes(
                        decodeResult.getProcessedCrontoImage(),
                        key,
                        initVector);
                // getCodePoints selects the header format; 25 means a one-byte length header.
                byte[] cropped = extractPayload(decryptedData, decodeResult.getCodePoints());
                result = toHexString(cropped);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Predecodes a Cronto image. It is necessary to decrypt & decode the
     * returned data to obtain a hex-encoded string.
     *
     * @param image
     *            The image data.
     * @param width
     *            The width of the image.
     * @param height
     *            The height of the image.
     * @return The predecoding result, or null.
     */
    public static native QRCodeScannerSDKJNIResult
    PredecodeCrontoImage(byte[] image, int width, int height);

    /**
     * Decodes a QR Code image.
     *
     * @param image
     *            The image data.
     * @param width
     *            The width of the image.
     * @param height
     *            The height of the image.
     * @return The decoded content, or null.
     */
    public static native String DecodeQRImage(byte[] image, int width, int height);

    /**
     * Decrypts the given image.
     *
     * @param decodeResultBytes
     *            The processed image returned by the JNI "Predecode" function.
     * @param key
     *            The key, a byte array of length 16.
     * @param initVector
     *            The initialization vector, a byte array of length 16.
     * @return The decrypted byte array.
     */
    private static byte[] decryptAes(byte[] decodeResultBytes, byte[] key, byte[] initVector)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, StringTable.get(5754));
        IvParameterSpec params = new IvParameterSpec(initVector);
        Cipher cipher = Cipher.getInstance(StringTable.get(5755));
        cipher.init(Cipher.DECRYPT_MODE, keySpec, params);
        // Malformed input throws here, for example BadPaddingException; DecodeCrontoImage turns
        // that into null.
        return cipher.doFinal(decodeResultBytes);
    }

    /**
     * Extracts the original data from a decrypted image.
     *
     * @param decryptedData
     *            The Cronto image, decrypted with decryptAes.
     * @param format
     *            The format of the data; 25 means a one-byte length header,
     *            any other value a two-byte one.
     * @return The original data, whose length is given by the header at the
     *         start of the decrypted array.
     */
    static byte[] extractPayload(byte[] decryptedData, int format) {
        // With format 25 and data [0x05, ...], bytes 1..5 are returned. With any other format,
        // [0x01, 0x02, ...] gives a length of 258, read from index 2.
        int headerLength = format == 25 ? 1 : 2;
        int dataLength;
        if (headerLength == 1) {
            // The header bytes are read unsigned, so lengths of 0x80 and more stay positive.
            dataLength = decryptedData[0] & 0xff;
        } else {
            dataLength =  (decryptedData[0] & 0xff) << 8;
            dataLength += decryptedData[1] & 0xff;
        }
        // If the header claims more bytes than remain, copyOfRange pads the result with zeros.
        return Arrays.copyOfRange(decryptedData, headerLength, headerLength + dataLength);
    }

    /**
     * Transforms the given bytes into an uppercase hexadecimal string.
     *
     * @param byteArray
     *            The bytes to encode.
     */
    static String toHexString(final byte[] byteArray) {
        // An empty array yields an empty string.
        final StringBuilder hexStrBuf = new StringBuilder();
        String hexStrTmp;
        for (byte b : byteArray) {
            final int octet = (b & 0xFF);
            hexStrTmp = Integer.toHexString(octet).toUpperCase();
            // Values below 0x10 give one hex digit, so they get the table prefix to keep two
            // characters per byte.
            if (hexStrTmp.length() % 2 == 1) {
                hexStrTmp = StringTable.get(5753) + hexStrTmp;
            }
            hexStrBuf.append(hexStrTmp);
        }
        return hexStrBuf.toString().toUpperCase();
    }
}
