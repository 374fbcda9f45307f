package tables;

/**
 * Stand-in for the vendor SDK's white-box key table handle, passed through to
 * backend.backend_crypto.processTables. Nothing reads it.
 */
public class KeyTable {
}
