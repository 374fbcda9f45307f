/*
 * Checks CryptoUtil's hex helpers, a cipher round trip, its parameter checks, key derivation
 * against the JDK's PBKDF2, and the combining of two blocks. Each call returns a CodecResult. Its
 * error code is 0 on success and its data holds the output. Failures show up only through the
 * code, so these tests fix which negative code each bad input yields.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

public class CryptoUtilTest {

    @Test
    public void hexHelpersRoundTrip() {
        byte[] bytes = {0x00, 0x1f, (byte) 0xa0, (byte) 0xff};
        // toHex writes two uppercase digits per byte, so 0xa0 becomes "A0" and a zero byte still
        // gives "00".
        assertEquals("001FA0FF", CryptoUtil.toHex(bytes));
        // hexToBytes accepts lower and upper case alike; "001fa0FF" decodes to the same four bytes
        // as above.
        assertArrayEquals(bytes, CryptoUtil.hexToBytes("001fa0FF"));
        assertTrue(CryptoUtil.isHexString("09afAF"));
        assertFalse(CryptoUtil.isHexString("0g"));
        assertTrue(CryptoUtil.isDigitsOnlyString("0123"));
        assertFalse(CryptoUtil.isDigitsOnlyString("12a"));
    }

    @Test
    public void desCbcEncryptsAndDecryptsBack() {
        byte[] key = CryptoUtil.hexToBytes("0123456789ABCDEF");
        byte[] iv = CryptoUtil.hexToBytes("1122334455667788");
        byte[] data = "sixteen byte msg".getBytes();
        // Decrypt below gets the same algorithm byte, mode byte, key and IV. The 16-byte message
        // comes back as exactly 16 bytes, so no extra block is added here.
        CodecResult enc = CryptoUtil.encrypt((byte) 1, (byte) 2, key, iv, data);
        assertEquals(0, enc.getErrorCode());
        assertEquals(16, enc.getData().length);
        assertFalse(java.util.Arrays.equals(data, enc.getData()));
        CodecResult dec = CryptoUtil.decrypt((byte) 1, (byte) 2, key, iv, enc.getData());
        assertArrayEquals(data, dec.getData());
    }

    @Test
    public void cipherParametersAreChecked() {
        byte[] key8 = new byte[8];
        byte[] data = new byte[16];
        // Each bad input has its own code: a null key gives -4203, null data -4205, an algorithm
        // byte of 4 gives -4201 and a mode byte of 5 gives -4202.
        assertEquals(-4203, CryptoUtil.encrypt((byte) 1, (byte) 1, null, null, data).getErrorCode());
        assertEquals(-4205, CryptoUtil.encrypt((byte) 1, (byte) 1, key8, null, null).getErrorCode());
        assertEquals(-4201, CryptoUtil.encrypt((byte) 4, (byte) 1, key8, null, data).getErrorCode());
        assertEquals(-4202, CryptoUtil.encrypt((byte) 1, (byte) 5, key8, null, data).getErrorCode());
        // A 16-byte key with algorithm 1 is refused with -4204 where the 8-byte key passes, and
        // five bytes of data give -4206 where sixteen pass.
        assertEquals(-4204, CryptoUtil.encrypt((byte) 1, (byte) 1, new byte[16], null, data).getErrorCode());
        assertEquals(-4206, CryptoUtil.encrypt((byte) 1, (byte) 1, key8, null, new byte[5]).getErrorCode());
        // With algorithm 3 and a 16-byte key, an 8-byte IV in mode 2 gives -4207, and mode 4
        // without an IV gives -4232.
        assertEquals(-4207, CryptoUtil.decrypt((byte) 3, (byte) 2, new byte[16], new byte[8], data).getErrorCode());
        assertEquals(-4232, CryptoUtil.decrypt((byte) 3, (byte) 4, new byte[16], null, data).getErrorCode());
    }

    @Test
    public void keyStreamIsPbkdf2OfPasswordAndSalt() throws Exception {
        byte[] salt = "salt-1".getBytes();
        // Algorithm 3 with 1024 iterations and a 16-byte output must equal PBKDF2 with HMAC-SHA256
        // over the same password and salt; the JDK spec takes the length in bits, 16 × 8 = 128.
        CodecResult r = CryptoUtil.deriveKeyStream((byte) 3, "1234".getBytes(), salt, 1024, 16);
        assertEquals(0, r.getErrorCode());
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("1234".toCharArray(), salt, 1024, 128)).getEncoded();
        assertArrayEquals(expected, r.getData());

        // Algorithm 2 is refused with -4201, the same code encrypt gives for an unknown algorithm;
        // a null password gives -4210 and a null salt -4211.
        assertEquals(-4201, CryptoUtil.deriveKeyStream((byte) 2, new byte[1], salt, 1, 16).getErrorCode());
        assertEquals(-4210, CryptoUtil.deriveKeyStream((byte) 3, null, salt, 1, 16).getErrorCode());
        assertEquals(-4211, CryptoUtil.deriveKeyStream((byte) 3, new byte[1], null, 1, 16).getErrorCode());
    }

    @Test
    public void blocksCombineIntoOneRecord() {
        byte[] server = CryptoUtil.hexToBytes("0F0F");
        byte[] local = CryptoUtil.hexToBytes("3C30");
        // The record is the byte-wise XOR of the two blocks: 0x0F ^ 0x3C = 0x33 and 0x0F ^ 0x30 =
        // 0x3F, giving 333F.
        CodecResult record = CryptoUtil.processBlocks(server, local);
        assertEquals(0, record.getErrorCode());
        assertArrayEquals(CryptoUtil.hexToBytes("333F"), record.getData());
        // Blocks of unequal length, 2 and 3 bytes, are refused with -4206.
        assertEquals(-4206, CryptoUtil.processBlocks(server, new byte[3]).getErrorCode());
        // An all-zero key leaves the blob as it is.
        assertArrayEquals(local, CryptoUtil.processPair(new byte[16], local).getData());
    }
}
