package crypto;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor SDK's own cipher and hash code, used for what the JCE path of
 * CipherPrimitives doesn't take: algorithm 1 (single DES, 8-byte key and IV) and hash types other
 * than 2 and 3 (1 is MD5). Modes as CryptoUtil validates them: 1 ECB, 2 CBC, 3 CBC with padding,
 * 4 CTR; a missing IV is all zero.
 */
public final class LegacyCipher {

    private static final String[] MODES = {null, "ECB/NoPadding", "CBC/NoPadding", "CBC/PKCS5Padding", "CTR/NoPadding"};

    public static byte[] cipherOperation(boolean encrypt, byte algorithm, byte cipherMode, byte[] key, byte[] iv, byte[] data)
            throws UtilitiesSDKException {
        if (algorithm != 1) {
            throw new UtilitiesSDKException(-4201);
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/" + MODES[cipherMode]);
            SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
            int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cipherMode == 1) {
                cipher.init(opmode, secretKey);
            } else {
                cipher.init(opmode, secretKey, new IvParameterSpec(iv != null ? iv : new byte[8]));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299, e);
        }
    }

    public static CodecResult hashByType(byte hashAlgo, byte[] data) {
        if (hashAlgo != 1) {
            return new CodecResult(-4201);
        }
        if (data == null) {
            return new CodecResult(-4205);
        }
        try {
            return new CodecResult(0, MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return new CodecResult(-4299);
        }
    }
}
