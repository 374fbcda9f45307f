/*
 * Carries out block cipher, hash and HMAC work on the standard Java crypto classes for algorithm
 * codes 2 and 3, and hands other codes to LegacyCipher. cipherOperation is the entry for cipher
 * work: it calls runCipher, which builds a key spec and a transformation string from algorithmName
 * and buildTransformation, picks an IV and runs the whole input through Cipher.doFinal. hashByType
 * and macByType return CodecResult values with 0 on success or a negative code; macByType goes
 * through hmacWithKey, which falls back to hmacWithPads when the key length is zero. Algorithm and
 * transformation names all come from StringTable entries.
 */
package crypto;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherPrimitives {

    /**
     * Joins the algorithm name, a separator entry, a mode entry chosen by cipherMode and a
     * trailing entry into the string passed to Cipher.getInstance. Codes 1, 2 and 3 each pick
     * their own entry; any other code, including 4, falls to the default entry.
     */
    private static String buildTransformation(byte algorithm, byte cipherMode) {
        StringBuilder cipherBuilder = new StringBuilder();       
        cipherBuilder.append(algorithmName(algorithm));        
        cipherBuilder.append(StringTable.get(325));
        switch(cipherMode) {
            case 2:
                cipherBuilder.append(StringTable.get(328));
                break;

            case 3:
                cipherBuilder.append(StringTable.get(327));
                break;

            case 1:
                cipherBuilder.append(StringTable.get(329));
                break;

            default:
            	cipherBuilder.append(StringTable.get(326));
                break;
        }      
        cipherBuilder.append(StringTable.get(330));
        return cipherBuilder.toString();
    }

    /**
     * Fills a new array of the requested length from a SecureRandom instance looked up by a
     * string-table name; if that algorithm is missing, the NoSuchAlgorithmException reaches
     * generateRandom, which turns it into -4299.
     */
    private static byte[] newRandomBytes(int length)
        throws NoSuchAlgorithmException {       
        byte bytes[] = new byte[length];       
        SecureRandom secureRandom = SecureRandom.getInstance(StringTable.get(331));
        secureRandom.nextBytes(bytes);     
        return bytes;
    }   

    /**
     * Runs one complete encrypt or decrypt pass; mode is Cipher.ENCRYPT_MODE or
     * Cipher.DECRYPT_MODE, and ivLength bounds how many bytes of iv are used.
     */
    private static byte[] runCipher(int mode, byte algorithm, byte cipherMode, byte key[], byte iv[], int ivLength, byte data[])
        throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {        
        byte actualKey[] = key;
        // Expand a 16-byte key to 24 bytes by repeating its first 8 bytes
        if(algorithm == 2 && key.length != 24) {          
            // For a 16-byte key K1|K2 the result is K1|K2|K1, bytes 0..15 followed by bytes 0..7
            // again; any length other than 24 takes this path, so the key must hold at least 16
            // bytes here.
            byte key24[] = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, 0, key24, 16, 8);
            actualKey = key24;
        }
        SecretKeySpec secretKey = new SecretKeySpec(actualKey,algorithmName(algorithm));
        Cipher cipher = Cipher.getInstance(buildTransformation(algorithm, cipherMode));
        // Without an IV, init takes only the key unless cipherMode is 2 or 3, which always get an
        // IV parameter.
        if(iv == null && cipherMode != 2 && cipherMode != 3) {
            cipher.init(mode, secretKey);
        }
        else {          
            IvParameterSpec ivSpec;
            if(iv != null) {              
                ivSpec = new IvParameterSpec(iv, 0, ivLength);
            }
            else {             
                // When modes 2 or 3 arrive with no IV, a fresh zero-filled IV is used: 8 bytes by
                // default, 16 bytes for algorithm 3.
                byte newIv[] = new byte[8];
                if(algorithm == 3)
                    newIv = new byte[16];
                ivSpec = new IvParameterSpec(newIv);
            }            
            cipher.init(mode, secretKey,ivSpec);
        }
        // doFinal processes all data in one call, so padding and block length failures surface
        // here as exceptions.
        return cipher.doFinal(data);
    }

    private static byte[] digest(String algorithm, byte data[])
        throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        return digest.digest(data);
    }

    /**
     * Uses only the first keyLen bytes of key. A keyLen of zero bypasses Mac, because
     * SecretKeySpec rejects an empty key, and computes the MAC through hmacWithPads instead.
     */
    private static byte[] hmacWithKey(String algorithm, byte key[], int keyLen, byte data[])
        throws InvalidKeyException, NoSuchAlgorithmException {
        if(keyLen == 0)
            return hmacWithPads(algorithm, data);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, 0, keyLen, algorithm));
        return mac.doFinal(data);
    }   

    /**
     * Only algorithm codes 2 and 3 run through runCipher; every other code goes to LegacyCipher
     * unchanged. Any exception from runCipher, such as a bad key or padding, is wrapped as
     * UtilitiesSDKException with code -4299, so callers see one failure code.
     */
    static byte[] cipherOperation(boolean encrypt, byte algorithm, byte cipherMode, byte key[], byte iv[], byte data[])
        throws UtilitiesSDKException {
        // A null iv gives ivLen 0, which is never read, because runCipher builds its own IV when
        // iv is null.
        int ivLen = iv == null ? 0 : iv.length;
      
        if(algorithm == 2 || algorithm == 3) {         
            try {
                byte result[];
                if(encrypt)
                    result = runCipher(Cipher.ENCRYPT_MODE, algorithm, cipherMode, key, iv, ivLen, data);
                else
                    result = runCipher(Cipher.DECRYPT_MODE, algorithm, cipherMode, key, iv, ivLen, data);
                return result;
            }
            catch(Exception ex) {
                throw new UtilitiesSDKException(-4299,ex);
            }
        }
        else {         
            return crypto.LegacyCipher.cipherOperation(encrypt, algorithm, cipherMode, key, iv, data);
        }
    }

    /**
     * Returns -4209 for a length of zero or less before touching SecureRandom; otherwise it
     * returns code 0 with the new bytes.
     */
    static CodecResult generateRandom(int length) {
        if(length <= 0)
            return new CodecResult(-4209);
        try {
            byte bytes[] = newRandomBytes(length);
            return new CodecResult(0, bytes);
        }
        catch(NoSuchAlgorithmException ex) {
            return new CodecResult(-4299);
        }
    }
    
    // HMAC with an empty key, computed by hand from the inner and outer pad bytes
    private static byte[] hmacWithPads(String algorithm, byte data[])
        throws NoSuchAlgorithmException {
        // The incoming Mac name is mapped to a digest name by substring match, tried in a fixed
        // order so that the first match wins; if none matches, the name reaches MessageDigest
        // unchanged.
        if(algorithm.contains(StringTable.get(332)))
            algorithm = StringTable.get(333);
        else
        if(algorithm.contains(StringTable.get(334)))
            algorithm = StringTable.get(335);
        else
        if(algorithm.contains(StringTable.get(336)))
            algorithm = StringTable.get(337);
        else
        if(algorithm.contains(StringTable.get(338)))
            algorithm = StringTable.get(339);
        else
        if(algorithm.contains(StringTable.get(340)))
            algorithm = StringTable.get(340);
        // Both pad arrays are 64 bytes long, the block width this routine assumes for every
        // digest.
        byte opad[] = {
            92, 92, 92, 92, 92, 92, 92, 92, 92, 92,
            92, 92, 92, 92, 92, 92, 92, 92, 92, 92,
            92, 92, 92, 92, 92, 92, 92, 92, 92, 92,
            92, 92, 92, 92, 92, 92, 92, 92, 92, 92,
            92, 92, 92, 92, 92, 92, 92, 92, 92, 92,
            92, 92, 92, 92, 92, 92, 92, 92, 92, 92,
            92, 92, 92, 92
        };
        byte ipad[] = {
            54, 54, 54, 54, 54, 54, 54, 54, 54, 54,
            54, 54, 54, 54, 54, 54, 54, 54, 54, 54,
            54, 54, 54, 54, 54, 54, 54, 54, 54, 54,
            54, 54, 54, 54, 54, 54, 54, 54, 54, 54,
            54, 54, 54, 54, 54, 54, 54, 54, 54, 54,
            54, 54, 54, 54, 54, 54, 54, 54, 54, 54,
            54, 54, 54, 54
        };
        // Inner step: digest of the 64 ipad bytes followed by the data; for 10 bytes of data that
        // is a 74-byte input.
        byte first[] = new byte[64 + data.length];
        System.arraycopy(ipad, 0, first, 0, 64);
        System.arraycopy(data, 0, first, 64, data.length);
        byte digest[] = digest(algorithm, first);
        // Outer step: digest of the 64 opad bytes followed by the inner digest, whose length
        // depends on the digest chosen; this second digest is the result.
        byte second[] = new byte[64 + digest.length];
        System.arraycopy(opad, 0, second, 0, 64);
        System.arraycopy(digest, 0, second, 64, digest.length);
        digest = digest(algorithm, second);
        return digest;
    }

    /**
     * Codes other than 2 and 3 go to LegacyCipher before the null check, so null input for those
     * codes is handled there. For 2 and 3 a null array returns -4205, and each code uses its own
     * digest name from the string table.
     */
    public static CodecResult hashByType(byte hashAlgo, byte dataToHash[]) {
        if(hashAlgo != 2 && hashAlgo != 3)
            return crypto.LegacyCipher.hashByType(hashAlgo, dataToHash);
        if(dataToHash == null)
            return new CodecResult(-4205);
        try {
            if(hashAlgo == 2) {
                byte hash[] = digest(StringTable.get(341), dataToHash);
                return new CodecResult(0, hash);
            }
            else {
                byte hash[] = digest(StringTable.get(342), dataToHash);
                return new CodecResult(0, hash);
            }
        }
        catch(NoSuchAlgorithmException ex) {
            return new CodecResult(-4299);
        }
    }

    /**
     * Checks run in the order data, key, algorithm, so null data reports -4205 even when the key
     * is also null or the code is unsupported. Codes 2 and 3 differ only in the Mac name taken
     * from the string table. The whole key is passed, so an empty key reaches hmacWithPads. Any
     * exception becomes -4299.
     */
    public static CodecResult macByType(byte hmacAlgo, byte hmacData[], byte hmacKey[]) {
        if(hmacData == null)
            return new CodecResult(-4205);
        if(hmacKey == null)
            return new CodecResult(-4203);
        if(hmacAlgo != 3 && hmacAlgo != 2)
            return new CodecResult(-4201);
        if(hmacAlgo == 2) {
            String algorithm = StringTable.get(343);
            try {
                byte result[] = hmacWithKey(algorithm, hmacKey, hmacKey.length, hmacData);
                return new CodecResult(0, result);
            }
            catch(Exception e) {
                return new CodecResult(-4299);
            }
        }
        String algorithm = StringTable.get(344);
        try {
            byte result[] = hmacWithKey(algorithm, hmacKey, hmacKey.length, hmacData);
            return new CodecResult(0, result);
        }
        catch(Exception e) {
            return new CodecResult(-4299);
        }
    }
    
    /**
     * Maps codes 1 and 2 to their own entries; 3 and every other code share the default entry, and
     * that name is used for both the transformation and the SecretKeySpec.
     */
    private static String algorithmName(byte algorithm) {
        String algorithmName;
        switch(algorithm) {
            case 1:  
                algorithmName = StringTable.get(324);
                break;

            case 2:  
                algorithmName = StringTable.get(323);
                break;

            default:
                algorithmName = StringTable.get(322);
                break;
        }       
        return algorithmName;
    }
}
