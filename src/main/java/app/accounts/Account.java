package app.accounts;

/**
 * A stored account: its name (the id of the profile its keys open), the two keys of its
 * profile (the static vector and the dynamic one, which session data replaces), the server
 * identity it was activated with (issuer, realm, channel, origin), its state flags and the
 * version and level of its activation.
 */
public class Account {

    private String name;

    private boolean default_;

    private byte[] primaryKey;

    private byte[] secondaryKey;

    private boolean active;

    private boolean valid;

    private String issuer;

    private String realm;

    private String channel;

    private boolean locked;

    private boolean primary;

    private String origin;

    private int version;

    private int level;

    private boolean pushRegistered;

    private String pushSerial;

    private String tokenId;

    private String deviceId;

    private String details;

    public Account() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return default_;
    }

    public void setDefault(boolean isDefault) {
        this.default_ = isDefault;
    }

    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(byte[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }

    public void setSecondaryKey(byte[] secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isPushRegistered() {
        return pushRegistered;
    }

    public String getPushSerial() {
        return pushSerial;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return the push registration details reported to the server, parts joined by a separator
     */
    public String getDetails() {
        return details;
    }

    /**
     * Records the push token last reported for this account: the account is registered for push.
     */
    public void updateToken(String pushSerial) {
        this.pushRegistered = true;
        this.pushSerial = pushSerial;
    }
}
