package profile;

import app.accounts.Account;
import app.token.TokenStore.Token;

import com.cyvevex.dp4mobile.common.exceptions.FadParseException;

import java.util.HexFormat;

import nativeapi.NativeCrypto;

import results.TokenConfig;

/**
 * The token profile an account's keys open: its identity (id, serial number, user identifier),
 * its PIN rules, its state and its tokens. The serial number (also its masked number), counter,
 * tokens, PIN rules and lock are read from the profile data by the token library; the default
 * mark and the mode are the stored account's (its level). The other members have no source in
 * the app and keep their defaults.
 */
public class Profile {

    private final byte[] data;

    private String id;

    private String identifier;

    private String name;

    private String serialNumber;

    private String deviceId;

    private String deviceData;

    private int index;

    private int max;

    private int profileNumber;

    private int rank;

    private byte mode;

    private String formFactor;

    private long counter;

    private int showCr;

    private int hash;

    private int maxPinLength;

    private int minPinLength;

    private boolean pinRequired;

    private boolean hexFormat;

    private boolean offline;

    private boolean locked;

    private boolean enabled;

    private boolean active;

    private boolean expired;

    private boolean revoked;

    private boolean default_;

    private boolean alternate;

    private Token[] tokens = new Token[0];

    /**
     * The profile of a stored account, opened by its keys; its id is the account's name.
     */
    public Profile(Account account) {
        this.data = account.getPrimaryKey();
        this.id = account.getName();
        this.name = account.getName();
        this.deviceId = account.getDeviceId();
        this.default_ = account.isDefault();
        this.mode = (byte) account.getLevel();
        read(NativeCrypto.fetchTokenConfig(account.getPrimaryKey(), account.getSecondaryKey()));
    }

    /**
     * A profile read from stored profile data (a static vector).
     */
    public Profile(byte[] data) {
        this.data = data;
        read(NativeCrypto.fetchTokenConfig(data, new byte[0]));
    }

    /**
     * A profile read from its hexadecimal form.
     *
     * @throws FadParseException with the token library's return code when the data can't be read
     */
    public Profile(String hex) throws FadParseException {
        this.data = HexFormat.of().parseHex(hex);
        TokenConfig config = NativeCrypto.fetchTokenConfig(data, new byte[0]);
        if (config.getReturnCode() != 0) {
            throw new FadParseException(config.getReturnCode());
        }
        read(config);
    }

    /**
     * Takes the serial number, the counter, the tokens, the PIN rules and the lock the token
     * library reads from the profile data, and enables the profile; data it can't read leaves the
     * profile empty and disabled.
     */
    private void read(TokenConfig config) {
        if (config.getReturnCode() != 0) {
            return;
        }
        enabled = true;
        serialNumber = config.getSerialNumber();
        counter = config.getCounter();
        pinRequired = config.isPinProtected();
        minPinLength = config.getMinPinLength();
        maxPinLength = config.getMaxPinLength();
        locked = config.isLocked();
        TokenConfig.Token[] source = config.getTokens();
        tokens = new Token[source.length];
        for (int i = 0; i < source.length; i++) {
            tokens[i] = new Token((byte) source[i].getParamCount(), new byte[0], source[i].getLimits(),
                    source[i].isEnabled());
            max = Math.max(max, source[i].getLimits()[0]);
        }
    }

    /**
     * @param index the token's number, from 1, as catalog entries and the token library count them
     * @return the token, or null when the profile holds none of that number
     */
    public Token getToken(int index) {
        return index > 0 && index <= tokens.length ? tokens[index - 1] : null;
    }

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceData() {
        return deviceData;
    }

    /**
     * @return the position of the profile among the user's profiles
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the largest data length any of the profile's tokens accepts
     */
    public int getMax() {
        return max;
    }

    /**
     * @return the serial number, which the pages show and prefill as the profile's number
     */
    public String getMaskedNumber() {
        return serialNumber;
    }

    public int getProfileNumber() {
        return profileNumber;
    }

    public int getRank() {
        return rank;
    }

    public byte getMode() {
        return mode;
    }

    public String getFormFactor() {
        return formFactor;
    }

    public long getCounter() {
        return counter;
    }

    public int getShowCr() {
        return showCr;
    }

    public int getHash() {
        return hash;
    }

    /**
     * @return the maximum length of the PIN
     */
    public int getSlotCount() {
        return maxPinLength;
    }

    public int getMinPinLength() {
        return minPinLength;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    /**
     * @return true when the profile's PIN is asked, the same as {@link #isPinRequired()}
     */
    public boolean isPinEnabled() {
        return pinRequired;
    }

    public boolean usesHexFormat() {
        return hexFormat;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * @return true when the profile's PIN is asked, so that changing it asks for the current one
     */
    public boolean hasFingerprint() {
        return pinRequired;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isDefault() {
        return default_;
    }

    /**
     * @return true when the profile uses the alternate config
     */
    public boolean isAlternate() {
        return alternate;
    }
}
