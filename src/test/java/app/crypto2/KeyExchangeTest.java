/*
 * Checks that KeyExchange.crypt gives the same bytes as the JDK's AES/CBC/PKCS5Padding with a
 * fixed key and IV, and that it round-trips. Bad ciphertext or a bad key fails with a
 * DSAPPException carrying code -4501. DsaPublicKey must return the y it was built with.
 */
package app.crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.params.DSAParameters;
import org.junit.Test;

import app.keyparams.DsaPublicKey;

import com.cyvevex.dsapp.client.exceptions.DSAPPException;

public class KeyExchangeTest {

    /**
     * Sixteen ASCII bytes make an AES-128 key; the IV below is also 16 bytes, one AES block.
     */
    private final byte[] key = "0123456789abcdef".getBytes();
    private final byte[] iv = "fedcba9876543210".getBytes();

    @Test
    public void cryptIsAesCbcWithPadding() throws Exception {
        byte[] data = "activation data".getBytes();
        byte[] enc = KeyExchange.crypt(true, key, data, iv);
        Cipher jce = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(jce.doFinal(data), enc);
        assertArrayEquals(data, KeyExchange.crypt(false, key, enc, iv));
    }

    @Test
    public void cryptFailsWithDsappErrorOnBadInput() throws Exception {
        // Twenty bytes of plaintext pad to 32 bytes of ciphertext, two full blocks.
        byte[] enc = KeyExchange.crypt(true, key, new byte[20], iv);
        try {
            // Seventeen bytes is not a multiple of the 16-byte block, so decryption cannot finish.
            KeyExchange.crypt(false, key, java.util.Arrays.copyOf(enc, 17), iv);
            fail();
        } catch (DSAPPException e) {
            assertEquals(-4501, e.a());
        }
        try {
            // A 5-byte key is no valid AES key length, and the IV is null; this also gives -4501.
            KeyExchange.crypt(true, new byte[5], new byte[4], null);
            fail();
        } catch (DSAPPException e) {
            assertEquals(-4501, e.a());
        }
    }

    @Test
    public void publicKeyKeepsItsValue() {
        // 4 generates the subgroup of order 11 modulo 23, and 18 = 4^3 lies in it.
        DSAParameters group = new DSAParameters(BigInteger.valueOf(23), BigInteger.valueOf(11), BigInteger.valueOf(4));
        assertEquals(BigInteger.valueOf(18), new DsaPublicKey(BigInteger.valueOf(18), group).getY());
    }
}
