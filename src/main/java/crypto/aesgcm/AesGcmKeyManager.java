/*
 * Plugs AES-GCM into Tink's key manager framework. The key factory checks a requested size and
 * builds keys from random bytes at version 0, validateKey checks a stored key's version and size,
 * and the primitive factory wraps the key bytes in an AEAD. newKeyTemplate serializes a key format
 * with the chosen size and prefix type under this manager's key type, and aes256GcmTemplate uses
 * it for 32-byte keys.
 */
package crypto.aesgcm;

import app.util.Validation;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeyTypeManager;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmKeyFormat;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.subtle.AesGcmJce;
import com.google.crypto.tink.subtle.Random;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import strings.StringTable;

/**
 * The AesGcmKeyManager is responsible for generating keys and creating primitives for the AES-GCM encryption.
 */
public final class AesGcmKeyManager extends KeyTypeManager<AesGcmKey> {

    /**
     * The factory turns a stored key into a primitive by passing the raw key bytes from the proto
     * straight to AesGcmJce.
     */
    AesGcmKeyManager() {
        super(AesGcmKey.class, new KeyTypeManager.PrimitiveFactory<Aead, AesGcmKey>(Aead.class) {
            @Override
            public Aead getPrimitive(AesGcmKey key) throws GeneralSecurityException {
                return new AesGcmJce(key.getKeyValue().toByteArray());
            }
        });
    }

    @Override
    public void validateKey(AesGcmKey key) throws GeneralSecurityException {
        // The key's version is checked against getVersion(), which is 0, so a key built by
        // createKey passes. The size check then runs on the byte length of the stored value.
        Validation.checkRange(key.getVersion(), getVersion());
        Validation.checkKeySize(key.getKeyValue().size());
    }

    private static KeyTemplate newKeyTemplate(int keySize, KeyTemplate.OutputPrefixType outputPrefixType) {
        AesGcmKeyFormat format = AesGcmKeyFormat.newBuilder()
                .setKeySize(keySize)
                .build();
        // A new manager instance is created only to read the key type, because this method is
        // static.
        return KeyTemplate.create(new AesGcmKeyManager().getKeyType(),
                format.toByteArray(),
                outputPrefixType);
    }

    /** @return A {@link KeyTemplate} that generates a 32 byte AES256-GCM key. */
    public static final KeyTemplate aes256GcmTemplate() {
        return newKeyTemplate(32, KeyTemplate.OutputPrefixType.TINK);
    }

    @Override
    public String getKeyType() {
        return StringTable.get(1540);
    }

    /**
     * Both createKey and validateKey use this value, so keys made here always carry version 0.
     */
    public int getVersion() {
        return 0;
    }

    @Override
    public KeyTypeManager.KeyFactory<AesGcmKeyFormat, AesGcmKey> keyFactory() {
        return new KeyTypeManager.KeyFactory<AesGcmKeyFormat, AesGcmKey>(AesGcmKeyFormat.class) {

            @Override
            public AesGcmKeyFormat parseKeyFormat(ByteString byteString) throws InvalidProtocolBufferException {
                return AesGcmKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public void validateKeyFormat(AesGcmKeyFormat format) throws InvalidAlgorithmParameterException {
                // The requested size goes through the same size check that validateKey applies to
                // stored keys.
                Validation.checkKeySize(format.getKeySize());
            }

            @Override
            public AesGcmKey createKey(AesGcmKeyFormat keyFormat) {
                // The key value is drawn from Random.randBytes with exactly the format's size, for
                // example 32 bytes for the format built by aes256GcmTemplate.
                return AesGcmKey.newBuilder()
                        .setKeyValue(ByteString.copyFrom(Random.randBytes(keyFormat.getKeySize())))
                        .setVersion(getVersion())
                        .build();
            }
        };
    }

    @Override
    public KeyData.KeyMaterialType keyMaterialType() {
        // SYMMETRIC marks the key data as secret material for the framework.
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public AesGcmKey parseKey(ByteString byteString) throws InvalidProtocolBufferException {
        return AesGcmKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

}
