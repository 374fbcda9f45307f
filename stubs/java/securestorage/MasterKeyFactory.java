package securestorage;

/**
 * Stand-in for the vendor SDK's master-key factory handle that SecureStorage keeps; the master
 * keys themselves are built with androidx.security's MasterKey.Builder.
 */
public class MasterKeyFactory {
}
