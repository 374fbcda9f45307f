package securestorage;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

/**
 * Stand-in for the vendor SDK's secure-storage name checks: a storage name must be a non-empty
 * file name (-4301 otherwise) and an entry key must be non-empty (-4302 otherwise).
 */
public final class KeyNameValidator {

    public static void checkStorageName(String storageName) throws SecureStorageSDKException {
        if (storageName == null || storageName.isEmpty() || storageName.contains("/")
                || storageName.equals(".") || storageName.equals("..")) {
            throw new SecureStorageSDKException(-4301);
        }
    }

    public static void checkKeyName(String keyName) throws SecureStorageSDKException {
        if (keyName == null || keyName.isEmpty()) {
            throw new SecureStorageSDKException(-4302);
        }
    }
}
