/*
 * A plain holder with no checks: LocalFileStorage.readRecord fills every field from its properties
 * record and returns it, and each getter hands back exactly what the matching setter stored.
 */
package account;

/**
 * An account as an older version of the app stored it: its store settings (offset, label,
 * enabled) and the keys and server identity of its one account.
 */
public class AccountProfile {

    /**
     * readRecord parses this with 0 when the property is absent; a value that is not a number
     * makes it throw before any profile is returned.
     */
    private int timestamp;

    private String label;

    private boolean enabled;

    /**
     * Both key arrays are kept by reference, with no copy, so a caller that changes an array
     * afterwards changes the profile too.
     */
    private byte[] primaryKey;

    private byte[] secondaryKey;

    private String realm;

    private String issuer;

    private String channel;

    public int getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }

    public String getRealm() {
        return realm;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getChannel() {
        return channel;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * readRecord sets this through Boolean.parseBoolean, so an absent value or any text other than
     * "true" reads as false.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrimaryKey(byte[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setSecondaryKey(byte[] secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
