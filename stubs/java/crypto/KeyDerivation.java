package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor SDK's password-based key derivation (the app also reaches it as
 * kdf.KeyDerivation, CryptoEngine.deriveKey and Page.derive): PBKDF2 with HMAC-SHA256 over the
 * raw password bytes. Callers pass the iteration count third and the key length in bytes fourth.
 */
public class KeyDerivation {

    public static byte[] derive(byte[] password, byte[] salt, int iterations, int keyLength) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // An empty password is a valid PBKDF2 input; SecretKeySpec refuses empty keys.
            mac.init(password.length == 0 ? new EmptyKey() : new SecretKeySpec(password, "HmacSHA256"));
            int hLen = mac.getMacLength();
            byte[] out = new byte[keyLength];
            for (int block = 1, off = 0; off < keyLength; block++, off += hLen) {
                mac.update(salt);
                mac.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
                byte[] u = mac.doFinal();
                byte[] t = u.clone();
                for (int i = 1; i < iterations; i++) {
                    u = mac.doFinal(u);
                    for (int j = 0; j < t.length; j++) {
                        t[j] ^= u[j];
                    }
                }
                System.arraycopy(t, 0, out, off, Math.min(hLen, keyLength - off));
            }
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class EmptyKey implements javax.crypto.SecretKey {
        public String getAlgorithm() { return "HmacSHA256"; }
        public String getFormat() { return "RAW"; }
        public byte[] getEncoded() { return new byte[0]; }
    }
}
