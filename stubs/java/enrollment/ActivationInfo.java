package enrollment;

/**
 * Stand-in for the vendor activation SDK's parsed activation certificate: the address of the
 * server that activates the app, and the key that proves the user holds the certificate.
 */
public class ActivationInfo {

    private final String serverUrl;
    private final byte[] key;

    public ActivationInfo(String serverUrl, byte[] key) {
        this.serverUrl = serverUrl;
        this.key = key;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public byte[] getKey() {
        return key.clone();
    }
}
