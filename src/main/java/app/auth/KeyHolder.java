/*
 * Derives a hex key from the secure channel's auth token, a seed and an iteration count supplied
 * by the subclass, and caches it until refresh runs again.
 */
package app.auth;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import crypto.CryptoUtil;
import crypto.KeyDerivation;

public abstract class KeyHolder {
    protected static KeyHolder instance;
    private String cachedValue;

    public static KeyHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(StringTable.get(4579));
    }

    public void refresh() throws ControllerException {
        // Rebuilds the cache from the current auth token, passing 32 as the last argument to
        // derive; needs SecureChannel's instance set, and if getAuthToken throws, cachedValue
        // keeps its old value.
        this.cachedValue = CryptoUtil.toHex(KeyDerivation.derive(SecureChannel.getInstance().getAuthToken().getBytes(), getSeed().getBytes(), getIterations(), 32));
    }

    protected abstract int getIterations();

    protected abstract String getSeed();

    public String getValue() throws ControllerException {
        // Derives only on first use; later calls reuse the cached value even if the token changes,
        // until refresh is called.
        if (this.cachedValue == null) {
            refresh();
        }
        return this.cachedValue;
    }
}
