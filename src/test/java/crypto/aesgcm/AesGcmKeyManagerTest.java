/*
 * Checks an AES-GCM key manager built on Tink: its 256-bit template, the key made from it, the
 * Aead primitive for that key, and the refusal of a bad key size and a newer key version. The key
 * factory is used in a fixed order: it parses the template's serialized format, validates it, then
 * creates the key.
 */
package crypto.aesgcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmKeyFormat;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.junit.Test;

public class AesGcmKeyManagerTest {

    private final AesGcmKeyManager manager = new AesGcmKeyManager();

    @Test
    public void templateKeyAndPrimitiveRoundTrip() throws Exception {
        KeyTemplate template = AesGcmKeyManager.aes256GcmTemplate();
        assertEquals(KeyTemplate.OutputPrefixType.TINK, template.getOutputPrefixType());
        AesGcmKeyFormat format = manager.keyFactory().parseKeyFormat(ByteString.copyFrom(template.getValue()));
        manager.keyFactory().validateKeyFormat(format);
        AesGcmKey key = manager.keyFactory().createKey(format);
        // The 256-bit template yields 32 bytes of key material, and the key must equal itself
        // after a round trip through its serialized bytes.
        assertEquals(32, key.getKeyValue().size());
        manager.validateKey(key);
        assertEquals(key, manager.parseKey(key.toByteString()));

        Aead aead = manager.getPrimitive(key, Aead.class);
        byte[] plain = "secret".getBytes(StandardCharsets.UTF_8);
        // Encrypt and decrypt pass the same empty associated data, which AEAD requires for the
        // sealed text to open.
        byte[] sealed = aead.encrypt(plain, new byte[0]);
        assertArrayEquals(plain, aead.decrypt(sealed, new byte[0]));
    }

    @Test
    public void badSizesAndVersionsAreRefused() throws Exception {
        try {
            // A 24-byte key size must make validateKeyFormat throw GeneralSecurityException.
            manager.keyFactory().validateKeyFormat(AesGcmKeyFormat.newBuilder().setKeySize(24).build());
            fail();
        } catch (GeneralSecurityException expected) {
        }
        // A key whose version is 1 must make validateKey throw GeneralSecurityException.
        AesGcmKey newer = AesGcmKey.newBuilder().setVersion(1).setKeyValue(ByteString.copyFrom(new byte[16])).build();
        try {
            manager.validateKey(newer);
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }
}
