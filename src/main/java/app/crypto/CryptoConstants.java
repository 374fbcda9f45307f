package app.crypto;

import strings.StringTable;

import java.math.BigInteger;

/**
 * Algorithm and provider names are decrypted once, when the class loads.
 */
public final class CryptoConstants
{
    public static final String DEFAULT_ALGORITHM = crypto.CryptoUtil.decryptToString(
        StringTable.get(925));
    public static final String DEFAULT_PROVIDER = crypto.CryptoUtil.decryptToString(
        StringTable.get(926));
    public static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();
    public static final BigInteger TWO = BigInteger.valueOf(2);
    /**
     * The string table value is parsed as hexadecimal.
     */
    public static final BigInteger PRIME_MODULUS = new BigInteger(StringTable.get(927), 16);          
}
