package storage;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.KeyDerivation;
import securestorage.KeyNameValidator;
import values.StoredValue;

/**
 * Stand-in for the vendor SDK's secure storage (also reached as securestorage.SecureEditor): a
 * named store of string and byte entries in the app's files directory, kept in memory while open
 * and written on save, encrypted with AES-GCM under a key derived from the password (PBKDF2, the
 * given iteration count, a random salt per save). Opening with another password fails (-4316).
 * Codes: -4300 I/O, -4301/-4302 bad names, -4304 nothing to delete, -4306 no context,
 * -4311 no such key, -4315 entry of the other type.
 */
public class SecureStore {

    private final String storageName;
    private final HashMap<String, StoredValue> entries;

    private SecureStore(String storageName, HashMap<String, StoredValue> entries) {
        this.storageName = storageName;
        this.entries = entries;
    }

    private static File fileOf(String storageName, Context context) throws SecureStorageSDKException {
        KeyNameValidator.checkStorageName(storageName);
        if (context == null) {
            throw new SecureStorageSDKException(-4306);
        }
        return new File(context.getFilesDir(), storageName + ".store");
    }

    /** Opens the named store with the password, or an empty one when none was saved yet. */
    @SuppressWarnings("unchecked")
    public static SecureStore open(String storageName, String password, int iterations, Context context)
            throws SecureStorageSDKException {
        File file = fileOf(storageName, context);
        if (!file.exists()) {
            return new SecureStore(storageName, new HashMap<String, StoredValue>());
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            byte[] salt = Arrays.copyOfRange(bytes, 0, 16);
            byte[] iv = Arrays.copyOfRange(bytes, 16, 28);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, salt, iv, iterations);
            byte[] plain = cipher.doFinal(bytes, 28, bytes.length - 28);
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
                return new SecureStore(storageName, (HashMap<String, StoredValue>) in.readObject());
            }
        } catch (AEADBadTagException e) {
            throw new SecureStorageSDKException(-4316, e);
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    /** Deletes the named store. */
    public static void remove(String storageName, Context context) throws SecureStorageSDKException {
        if (!fileOf(storageName, context).delete()) {
            throw new SecureStorageSDKException(-4304);
        }
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv, int iterations) throws Exception {
        byte[] key = KeyDerivation.derive(password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8),
                salt, iterations, 32);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** Saves the store under the password with the given iteration count. */
    public void setValueWithMode(String password, int iterations, Context context) throws SecureStorageSDKException {
        File file = fileOf(storageName, context);
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(plain)) {
                out.writeObject(entries);
            }
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            random.nextBytes(salt);
            random.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password, salt, iv, iterations).doFinal(plain.toByteArray());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(salt);
                out.write(iv);
                out.write(sealed);
            }
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    /** Stores a string entry; note the value comes before the key. */
    public void putValue(String value, String key) throws SecureStorageSDKException {
        KeyNameValidator.checkKeyName(key);
        entries.put(key, new StoredValue(true, value.getBytes(StandardCharsets.UTF_8), null));
    }

    public void putBytes(String key, byte[] value) throws SecureStorageSDKException {
        KeyNameValidator.checkKeyName(key);
        entries.put(key, new StoredValue(false, value.clone(), null));
    }

    /** Reads a string entry. */
    public String get(String key) throws SecureStorageSDKException {
        KeyNameValidator.checkKeyName(key);
        StoredValue value = entries.get(key);
        if (value == null) {
            throw new SecureStorageSDKException(-4311);
        }
        if (!value.isString()) {
            throw new SecureStorageSDKException(-4315);
        }
        return new String(value.getData(), StandardCharsets.UTF_8);
    }

    /** Removes an entry. */
    public void setValue(String key) throws SecureStorageSDKException {
        KeyNameValidator.checkKeyName(key);
        if (entries.remove(key) == null) {
            throw new SecureStorageSDKException(-4311);
        }
    }
}
