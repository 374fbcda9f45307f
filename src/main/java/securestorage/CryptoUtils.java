/*
 * Static helpers behind SecureStorage. deriveKey hashes a password together with a fixed salt into
 * a raw key. decryptWithPrefixedIv splits a blob into a 12-byte IV and ciphertext and decrypts it
 * with such a raw key. readEncryptedBytes reads the whole plaintext of an androidx EncryptedFile.
 * decryptWithKeystoreKey decrypts with a key held in the Android Keystore under an alias, which
 * getOrCreateKey creates if it is absent. Failures become SecureStorageSDKException codes: -4316
 * for a failed tag check or a failed stream read, -4300 for other errors; wipe zeroes temporary
 * buffers.
 */
package securestorage;

import strings.StringTable;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides cryptographic utilities for secure storage.
 *
 * <p>Includes key derivation, decryption, EncryptedFile reading, Android Keystore key
 * management, and wiping of byte arrays.
 */
public class CryptoUtils {

    /**
     * Appended after the password bytes in deriveKey, so a given password maps to the same key as
     * long as this array's contents stay the same.
     */
    public static final byte[] salt =
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Retrieves an existing or creates a new secret key in the Android Keystore.
     *
     * @param keyAlias Alias to identify the key.
     * @return The SecretKey instance.
     */
    public static SecretKey getOrCreateKey(String keyAlias)
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException {
        String keyStoreType = StringTable.get(2071);

        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // A keystore must be loaded before entries can be read; null supplies no stream or
        // password.
        keyStore.load(null);

        // A missing alias yields null and leads to key generation below. An alias holding a
        // non-secret entry makes this cast throw ClassCastException.
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, null);

        if (secretKeyEntry != null) {
            return secretKeyEntry.getSecretKey();
        }

        KeyGenerator keyGenerator =
                KeyGenerator.getInstance(StringTable.get(2072), keyStoreType);

        // The new key is 256 bits and allowed both to encrypt and to decrypt, with block mode and
        // padding taken from the string table. Disabling randomized encryption lets encryption use
        // an IV chosen by the caller rather than one picked by the keystore.
        KeyGenParameterSpec keySpec =
                new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(StringTable.get(2073))
                        .setEncryptionPaddings(StringTable.get(2074))
                        .setKeySize(256)
                        .setRandomizedEncryptionRequired(false)
                        .build();


        // Generating through the keystore provider stores the key under keyAlias, so the next call
        // finds the entry instead of creating another key.
        keyGenerator.init(keySpec);

        return keyGenerator.generateKey();
    }

    /**
     * Reads the file's full plaintext into memory in 1024-byte chunks. The encryption scheme must
     * match the one the file was written with. Errors from EncryptedFile.Builder.build propagate
     * unwrapped because that call sits outside the try.
     */
    public static byte[] readEncryptedBytes(File file, Context context, MasterKey masterKey)
            throws SecureStorageSDKException, IOException, GeneralSecurityException {
        byte[] data = null;

        file.getAbsolutePath();
        masterKey.toString();
        file.length();

        EncryptedFile encryptedFile =
                new EncryptedFile.Builder(
                                context,
                                file,
                                masterKey,
                                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                        .build();

        try (InputStream is = encryptedFile.openFileInput()) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            try {
                int bytesRead;
                while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // A failure while reading the stream becomes -4316.
                throw new SecureStorageSDKException(-4316, e);
            }

            byteArrayOutputStream.flush();
            data = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // A failure opening or closing the stream becomes -4300.
            throw new SecureStorageSDKException(-4300, e);
        }

        return data;
    }

    /**
     * Decrypts data whose first 12 bytes are the IV, using the given raw key.
     */
    public static byte[] decryptWithPrefixedIv(byte[] bytes, byte[] masterKey)
            throws SecureStorageSDKException {
        String TAG = StringTable.get(2075);

        // A null input throws NullPointerException at bytes.length, before the try. For example, a
        // 40-byte blob gives a 12-byte IV and 28 bytes of ciphertext.
        byte[] ivBytes = new byte[12];
        int length = bytes.length;
        byte[] encryptedBytes = null;
        byte[] output = null;

        try {
            SecretKeySpec secretKeySpec =
                    new SecretKeySpec(masterKey, 0, masterKey.length, StringTable.get(2076));

            Cipher cipher = Cipher.getInstance(StringTable.get(2077));
            // Input shorter than 12 bytes makes this size negative; the resulting
            // NegativeArraySizeException is caught below and reported as -4300.
            encryptedBytes = new byte[length - 12];
            System.arraycopy(bytes, 0, ivBytes, 0, 12);
            System.arraycopy(bytes, 12, encryptedBytes, 0, length - 12);

            Arrays.toString(ivBytes);
            Arrays.toString(encryptedBytes);

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(ivBytes));
            output = cipher.doFinal(encryptedBytes);

            Arrays.toString(output);
        } catch (AEADBadTagException e) {
            Log.e(TAG, StringTable.get(2079), e);
            throw new SecureStorageSDKException(-4316, e);
        } catch (Exception e) {
            Log.e(TAG, StringTable.get(2078), e);
            throw new SecureStorageSDKException(-4300, e);
        } finally {
            // The IV and ciphertext copies are zeroed whatever the outcome; the input array and
            // the returned plaintext are left to the caller to wipe.
            wipe(encryptedBytes);
            wipe(ivBytes);
        }

        return output;
    }

    /**
     * An alias with no key makes getOrCreateKey generate a new one rather than report it missing.
     * Every exception, including keystore errors, becomes -4300.
     */
    public static byte[] decryptWithKeystoreKey(byte[] data, byte[] iv, String keyAlias)
            throws SecureStorageSDKException {
        try {
            SecretKey secretKey = getOrCreateKey(keyAlias);

            Cipher cipher = Cipher.getInstance(StringTable.get(2080));

            Arrays.toString(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(StringTable.get(2081),
                    StringTable.get(2082), e);
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    /**
     * The digest input is the UTF-8 password bytes followed by the salt. A null password
     * contributes no bytes, so it yields the same key as an empty string. The key length equals
     * the digest's output length, which decryptWithPrefixedIv uses as the raw key size.
     */
    public static byte[] deriveKey(String password) throws SecureStorageSDKException {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringTable.get(2083));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            if (password != null) {
                outputStream.write(password.getBytes(StandardCharsets.UTF_8));
            }

            outputStream.write(salt);

            return digest.digest(outputStream.toByteArray());
        } catch (Exception e) {
            Log.e(StringTable.get(2084),
                    StringTable.get(2085), e);
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    /**
     * Zeroes the array in place. Null is ignored so callers can wipe buffers that were never
     * allocated, as in the finally blocks that run after an early failure.
     */
    public static void wipe(byte[] array) {
        if (array != null) {
            Arrays.fill(array, (byte) 0);
        }
    }
}
