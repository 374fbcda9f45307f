/*
 * Loads a named storage file from the app's files directory. The file is read as an androidx
 * EncryptedFile, the result is decrypted with a key derived from the seed, and the plaintext is
 * Java-deserialized into a map of StoredValue entries. Each entry's data is itself encrypted with
 * an Android Keystore key whose alias joins a string-table prefix with the storage name, and
 * decryptEntry unwraps one entry. openEditor decrypts every entry, writes them into a SecureStore
 * and then deletes the file. The static exists and delete work on a file path alone, without
 * loading anything.
 */
package securestorage;

import strings.StringTable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.security.crypto.MasterKey;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

import storage.SecureStore;
import values.StoredValue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encrypted key-value storage read from an EncryptedFile, with entries decrypted by
 * Android Keystore keys.
 *
 * <p>Can check the existence of a storage file, delete it, and move its entries into a
 * {@link SecureStore}.
 */
public class SecureStorage {

    public final MasterKeyFactory masterKeyFactory;
    public final String storageName;
    /**
     * Replaced wholesale by loadEntries; it is an empty map when no storage file was found.
     */
    public ConcurrentHashMap<String, StoredValue> entries;

    /**
     * Constructs a {@link SecureStorage} using the provided storage name, seed, and context,
     * with a default {@link MasterKeyFactory}.
     *
     * @throws SecureStorageSDKException if storage name validation fails or context is null
     */
    public SecureStorage(String storageName, String seed, Context context)
            throws SecureStorageSDKException {
        this(storageName, seed, context, new MasterKeyFactory());
    }

    /**
     * A null context fails with -4306 before the name is validated or any file is touched. When
     * the file is absent the storage starts empty instead of failing. SecureStorageSDKExceptions
     * are rethrown unchanged and any other failure is wrapped as -4300. The raw file bytes and the
     * decrypted plaintext are zeroed in the finally block on every path.
     */
    public SecureStorage(
            String storageName, String seed, Context context, MasterKeyFactory masterKeyFactory)
            throws SecureStorageSDKException {
        String MESSAGE = StringTable.get(1992);
        String TAG = StringTable.get(1993);
        this.masterKeyFactory = masterKeyFactory;

        if (context == null) {
            throw new SecureStorageSDKException(-4306);
        }

        byte[] fileBytes = null;
        byte[] decryptedBytes = null;
        try {
            this.storageName = storageName;
            KeyNameValidator.checkStorageName(storageName);

            File encryptedFile =
                    new File(context.getFilesDir(), StringTable.get(1994) + storageName);

            if (!encryptedFile.exists()) {
                loadEntries(null);
                return;
            }

            fileBytes = readEncryptedFile(context, encryptedFile);

            // Removes two layers in turn: readEncryptedFile undoes the EncryptedFile encryption,
            // then the seed-derived key decrypts the inner blob, whose first 12 bytes are its IV.
            decryptedBytes = CryptoUtils.decryptWithPrefixedIv(fileBytes, CryptoUtils.deriveKey(seed));
            loadEntries(decryptedBytes);

        } catch (SecureStorageSDKException e) {
            Log.e(TAG, MESSAGE);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, MESSAGE, e);
            throw new SecureStorageSDKException(-4300, e);
        } finally {
            CryptoUtils.wipe(fileBytes);
            CryptoUtils.wipe(decryptedBytes);
        }
    }

    /**
     * Validates the name before checking the context, the reverse of the constructor's order.
     * File.delete returns false both for a missing file and for a failed removal, so either case
     * fails with -4304; openEditor calls exists first for that reason.
     */
    public static void delete(String storageName, Context context)
            throws SecureStorageSDKException {
        try {
            KeyNameValidator.checkStorageName(storageName);

            if (context == null) {
                throw new SecureStorageSDKException(-4306);
            }

            File storageFile =
                    new File(context.getFilesDir(), StringTable.get(1995) + storageName);


            boolean isFileDeleted = storageFile.delete();

            if (!isFileDeleted) {
                throw new SecureStorageSDKException(-4304);
            }
        } catch (SecureStorageSDKException e) {
            Log.e(StringTable.get(1996),
                    StringTable.get(1997));

            throw e;
        }
    }

    /**
     * Only reports whether the file is present; it neither reads nor decrypts it.
     */
    public static boolean exists(String storageName, Context context)
            throws SecureStorageSDKException {
        KeyNameValidator.checkStorageName(storageName);

        if (context == null) {
            throw new SecureStorageSDKException(-4306);
        }

        File storageFile =
                new File(context.getFilesDir(), StringTable.get(1998) + storageName);
        return storageFile.exists();
    }

    /**
     * Builds an androidx MasterKey with the AES256_GCM scheme, requesting StrongBox backing when
     * asked; any failure becomes -4300.
     */
    @SuppressLint("NewApi")
    public final MasterKey createMasterKey(Context context, boolean strongboxBacked)
            throws SecureStorageSDKException {
        String TAG =
                StringTable.get(1999) + storageName;

        try {
            return new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .setRequestStrongBoxBacked(strongboxBacked)
                    .build();
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    /**
     * Decrypts all entries into a new {@link SecureStore} and then deletes this storage's file.
     */
    public SecureStore openEditor(String editorName, int preferences, Context context)
            throws SecureStorageSDKException {
        String MESSAGE = StringTable.get(2000);

        String TAG = StringTable.get(2001);

        // SecureStore.open runs before any entry is decrypted, so its effects occur even if a
        // later entry fails.
        SecureStore secureEditor = SecureStore.open(storageName, editorName, preferences, context);
        Map<String, Object> oneshot = null;
        try {
            oneshot = new HashMap<String, Object>();

            // Every entry is decrypted into the temporary map first, so a failure on any entry
            // aborts before anything is written to the editor or the file is deleted. String
            // entries are decoded as UTF-8 and the others are kept as raw bytes.
            for (Map.Entry<String, StoredValue> entry : entries.entrySet()) {
                String key = entry.getKey();
                boolean isString = entry.getValue().isString();

                byte[] data1 = decryptEntry(key, isString);

                oneshot.put(key, isString ? new String(data1, StandardCharsets.UTF_8) : data1);
            }

        } catch (SecureStorageSDKException e) {
            Log.e(TAG, MESSAGE);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, MESSAGE, e);
            throw new SecureStorageSDKException(-4300, e);
        }


        for (Map.Entry<String, Object> entry : oneshot.entrySet()) {
            if (entry.getValue() instanceof byte[]) {
                secureEditor.putBytes(entry.getKey(), (byte[]) entry.getValue());
            } else {
                // putValue takes the value before the key, unlike putBytes.
                secureEditor.putValue((String) entry.getValue(), entry.getKey());
            }
        }
        oneshot.clear();

        secureEditor.setValueWithMode(editorName, preferences, context);
        // The file is deleted only after every entry has reached the editor and setValueWithMode
        // has run. The exists check avoids the -4304 that delete raises for a missing file.
        if (exists(storageName, context))
            delete(storageName, context);

        return secureEditor;
    }


    /**
     * Null input, the no-file case, yields an empty map. Otherwise the bytes must hold a
     * Java-serialized ConcurrentHashMap. The cast checks only that outer type, not the key and
     * value types, and any failure, including a wrong object type, becomes -4305.
     */
    public final void loadEntries(byte[] bytes) throws SecureStorageSDKException {
        if (bytes == null) {
            entries = new ConcurrentHashMap<>();
            return;
        }

        try {
            masterKeyFactory.getClass();

            ByteArrayInputStream binput = new ByteArrayInputStream(bytes);

            try (ObjectInputStream oinput = new ObjectInputStream(binput)) {
                this.entries = (ConcurrentHashMap<String, StoredValue>) oinput.readObject();
            }

        } catch (Exception e) {
            Log.e(
                    StringTable.get(2002),
                    StringTable.get(2003), e);
            throw new SecureStorageSDKException(-4305, e);
        }
    }

    /**
     * On Android P and later, the first attempt uses a StrongBox-backed master key. If building
     * that key or reading the file throws anything, the read is retried with a master key that has
     * no StrongBox request. Older versions go straight to that second attempt, whose exceptions
     * propagate.
     */
    public final byte[] readEncryptedFile(Context context, File storageFile)
            throws SecureStorageSDKException, IOException, GeneralSecurityException {
        MasterKey masterKey;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                masterKey = createMasterKey(context, true);

                return CryptoUtils.readEncryptedBytes(storageFile, context, masterKey);
            } catch (Exception ignored) {
                // fall back to a master key built with false
            }
        }

        masterKey = createMasterKey(context, false);
        return CryptoUtils.readEncryptedBytes(storageFile, context, masterKey);
    }

    /**
     * Checks the key name, then that the entry exists (-4311) and that its string flag matches the
     * requested kind (-4315). Only then does it decrypt the entry's data with the entry's own IV,
     * under the keystore alias built from the storage name. Other failures are logged and wrapped
     * as -4300.
     */
    public final byte[] decryptEntry(String name, boolean forString)
            throws SecureStorageSDKException {
        String MESSAGE =
                StringTable.get(2004);

        String TAG =
                StringTable.get(2005);

        try {
            KeyNameValidator.checkKeyName(name);

            StoredValue storedValue = entries.get(name);

            if (storedValue == null) {
                throw new SecureStorageSDKException(-4311);
            }

            if (storedValue.isString() != forString) {
                throw new SecureStorageSDKException(-4315);
            }

            return CryptoUtils.decryptWithKeystoreKey(
                    storedValue.getData(), storedValue.getIv(),
                    StringTable.get(2006) + storageName);
        } catch (SecureStorageSDKException e) {
            Log.e(TAG, MESSAGE, e);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, MESSAGE, e);
            throw new SecureStorageSDKException(-4300, e);
        }
    }
}
