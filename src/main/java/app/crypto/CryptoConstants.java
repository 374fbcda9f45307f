package app.crypto;

import strings.StringTable;

import java.math.BigInteger;

/**
 * The hex keys used when no PIN is given are decrypted once, when the class loads.
 */
public final class CryptoConstants
{
    public static final String NO_PIN_KEY = crypto.CryptoUtil.decryptToString(
        StringTable.get(925));
    public static final String NO_PIN_CTR_KEY = crypto.CryptoUtil.decryptToString(
        StringTable.get(926));
    public static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();
    public static final BigInteger TWO = BigInteger.valueOf(2);
    /**
     * The string table value is parsed as hexadecimal.
     */
    public static final BigInteger PRIME_MODULUS = new BigInteger(StringTable.get(927), 16);          
}
