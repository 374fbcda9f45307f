/*
 * Supplies identifiers, plus symmetric encryption keyed on them, and leaves the identifier sources
 * to a subclass. The identifier is chosen by the registry's local mode, by an account level or by
 * the backup state's status, and comes from one of the subclass loaders or transforms. buildKey
 * hashes an optional context prefix plus the status-based identifier, once or ten times when
 * stretching, and encrypt and decrypt pass the result to CryptoUtil. Checked ControllerExceptions
 * escape through methods that do not declare them.
 */
package app.auth;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.accounts.Account;
import profile.Attributes;
import crypto.CodecResult;
import crypto.CryptoUtil;

public abstract class SecureChannel {
    protected static SecureChannel instance;

    protected abstract String loadBackupId() throws ControllerException;

    protected abstract String loadLocalId();

    protected abstract String loadRemoteId() throws ControllerException;

    protected abstract String transformCode(String code) throws ControllerException;

    protected abstract String transformSecret(String secret) throws ControllerException;

    public static SecureChannel getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(StringTable.get(4582));
    }

    /**
     * Each round hashes the previous round's hex text with hash type 3; with stretch the seed is
     * hashed 10 times and the final hex is turned back into bytes. A non-zero error code stops at
     * once with a mapped ControllerException.
     */
    private byte[] buildKey(String context, boolean stretch) throws ControllerException {
        String seed = getIdentifierByType(BackupManager.getInstance().getState().getStatus());
        if (context != null) {
            seed = context + seed;
        }
        for (byte i = (byte) 0; i < (stretch ? (byte) 10 : (byte) 1); i++) {
            CodecResult res = CryptoUtil.hashData((byte) 3, seed.getBytes());
            if (res.getErrorCode() == 0) {
                seed = CryptoUtil.toHex(res.getData());
            } else {
                throw new ControllerException(TokenController.errorFromCode(res.getErrorCode()));
            }
        }
        return CryptoUtil.hexToBytes(seed);
    }

    /**
     * A null context keys on the identifier alone. decrypt always builds an unstretched key, so
     * data encrypted with stretch true cannot be decrypted by decrypt with the same context.
     */
    public byte[] encrypt(byte[] pbSrc, String context, byte algo, boolean stretch) {
        try {
            CodecResult res = CryptoUtil.encrypt((byte) 3, algo, buildKey(context, stretch), null, pbSrc);
            if (res.getErrorCode() == 0) {
                return res.getData();
            }
            throw new ControllerException(TokenController.errorFromCode(res.getErrorCode()));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public byte[] decrypt(byte[] pbSrc, String context, byte algo) {
        try {
            CodecResult res = CryptoUtil.decrypt((byte) 3, algo, buildKey(context, false), null, pbSrc);
            if (res.getErrorCode() == 0) {
                return res.getData();
            }
            throw new ControllerException(TokenController.errorFromCode(res.getErrorCode()));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Local mode returns the local id; otherwise the registry code is transformed. Any failure is
     * wrapped in one ControllerException with a fixed value substituted into the template.
     */
    public String getAuthToken() throws ControllerException {
        try {
            if (SecureResourceManager.getCurrentConfig().getRegistry().isLocalMode()) {
                return loadLocalId();
            }
            return transformCode(SecureResourceManager.getCurrentConfig().getRegistry().getCode());
        } catch (Exception exception) {
            String key = StringTable.get(4583);
            throw new ControllerException(key, Attributes.replace(SecureResourceManager.getCurrentConfig().getRegistry().getFormat(key).getText(), StringTable.get(4584), StringTable.get(4585)), exception);
        }
    }

    public String getIdentifierFor(Account account) {
        try {
            try {
                // Local mode sends levels up to 5 to the backup id. Otherwise level 4 uses the
                // backup id, levels 5 and 6 the transformed registry code, and any other level the
                // status-based identifier; level 6 in local mode skips the first branch and
                // returns the transformed code.
                if (account.getLevel() <= 5 && SecureResourceManager.getCurrentConfig().getRegistry().isLocalMode()) {
                    return loadBackupId();
                }
                switch (account.getLevel()) {
                    case 4:
                        return loadBackupId();
                    case 5:
                    case 6:
                        return transformCode(SecureResourceManager.getCurrentConfig().getRegistry().getCode());
                    default:
                        return getIdentifierByType(BackupManager.getInstance().getState().getStatus());
                }
            } catch (Exception exception) {
                String key = StringTable.get(4586);
                // A null account also lands here, as its NullPointerException, and is reported as
                // this ControllerException.
                throw new ControllerException(key, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(key).getText(), exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Status 3 loads the remote id, 4 the backup id and 5 the secret transform of the registry
     * code; any other status loads the local id, and failures are wrapped in a
     * ControllerException.
     */
    public String getIdentifierByType(int type) throws ControllerException {
        try {
            switch (type) {
                case 3:
                    return loadRemoteId();
                case 4:
                    return loadBackupId();
                case 5:
                    return transformSecret(SecureResourceManager.getCurrentConfig().getRegistry().getCode());
                default:
                    return loadLocalId();
            }
        } catch (Exception exception) {
            String key = StringTable.get(4587);
            throw new ControllerException(key, SecureResourceManager.getCurrentConfig().getRegistry().getFormat(key).getText(), exception);
        }
    }

    public byte[] encryptDefault(byte[] b, String salt, byte cipherLevel) {
        // Same as encrypt without stretching; salt becomes the context prefix.
        return encrypt(b, salt, cipherLevel, false);
    }

    /**
     * If no account is active, the call fails inside getIdentifierFor with its
     * ControllerException.
     */
    public String getDefaultIdentifier() {
        return getIdentifierFor(AppManager.getInstance().getActiveAccount());
    }

    // Rethrows checked exceptions from methods that do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
