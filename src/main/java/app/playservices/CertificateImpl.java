package app.playservices;

import java.util.Arrays;

/**
 * A certificate held in full; its identity hash comes from the first 25 bytes.
 */
final class CertificateImpl extends GoogleCertificate {
    private final byte[] bytes;

    CertificateImpl(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    final byte[] getBytes() {
        return bytes;
    }
}
