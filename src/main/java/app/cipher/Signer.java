/*
 * Checks RSA PKCS#1 v1.5 signatures. Callers init with a public key, stream the signed bytes
 * through update, then call verify. verify finishes the digest, wraps it in a DER DigestInfo that
 * names the digest's OID, and compares that against the block recovered from the signature. A
 * static table maps digest algorithm names to OIDs so the one-argument constructor can pick the
 * identifier. The digest is the shared state: update feeds it, verify consumes it, and init and
 * reset clear it.
 */
package app.cipher;

import strings.StringTable;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;

import java.io.IOException;
import java.util.Hashtable;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.AsymmetricBlockCipher;

import org.bouncycastle.crypto.engines.RSABlindedEngine;

/**
 * Verifies signatures over the encoded digest of the signed data.
 */
public class Signer {

    /**
     * Keyed by the names that Digest.getAlgorithmName returns. The static block fills it once and
     * the rest of the class only reads it.
     */
    private static final Hashtable oidMap = new Hashtable();

    static {
        // Each pair binds one looked-up name to a digest's object identifier, and the same local
        // is reused for every entry.
        ASN1ObjectIdentifier params = TeleTrusTObjectIdentifiers.ripemd128;
        oidMap.put(StringTable.lookup(2095), params);

        params = TeleTrusTObjectIdentifiers.ripemd160;
        oidMap.put(StringTable.lookup(2096), params);

        params = TeleTrusTObjectIdentifiers.ripemd256;
        oidMap.put(StringTable.lookup(2097), params);

        params = X509ObjectIdentifiers.id_SHA1;
        oidMap.put(StringTable.lookup(2098), params);

        params = NISTObjectIdentifiers.id_sha224;
        oidMap.put(StringTable.lookup(2099), params);

        params = NISTObjectIdentifiers.id_sha256;
        oidMap.put(StringTable.lookup(2100), params);

        params = NISTObjectIdentifiers.id_sha384;
        oidMap.put(StringTable.lookup(2101), params);

        params = NISTObjectIdentifiers.id_sha512;
        oidMap.put(StringTable.lookup(2102), params);

        params = NISTObjectIdentifiers.id_sha512_224;
        oidMap.put(StringTable.lookup(2103), params);

        params = NISTObjectIdentifiers.id_sha512_256;
        oidMap.put(StringTable.lookup(2104), params);

        params = NISTObjectIdentifiers.id_sha3_224;
        oidMap.put(StringTable.lookup(2105), params);

        params = NISTObjectIdentifiers.id_sha3_256;
        oidMap.put(StringTable.lookup(2106), params);

        params = NISTObjectIdentifiers.id_sha3_384;
        oidMap.put(StringTable.lookup(2107), params);

        params = NISTObjectIdentifiers.id_sha3_512;
        oidMap.put(StringTable.lookup(2108), params);

        params = PKCSObjectIdentifiers.md2;
        oidMap.put(StringTable.lookup(2109), params);

        params = PKCSObjectIdentifiers.md4;
        oidMap.put(StringTable.lookup(2110), params);

        params = PKCSObjectIdentifiers.md5;
        oidMap.put(StringTable.lookup(2111), params);
    }

    /**
     * PKCS1Encoding over the blinded RSA engine strips the block padding, so processBlock in
     * verify returns just the encoded DigestInfo.
     */
    private final AsymmetricBlockCipher engine = new PKCS1Encoding(new RSABlindedEngine());
    private final Digest digest;
    private final AlgorithmIdentifier algId;
    /**
     * Set by init and read by verify, which refuses to run while it is true.
     */
    private boolean forEncryption;

    /**
     * Looks up the identifier registered for the digest's algorithm name.
     */
    public Signer(Digest digest) {
        // A name with no entry makes Hashtable.get return null, and that null is passed on as the
        // OID.
        this(digest, (ASN1ObjectIdentifier) oidMap.get(digest.getAlgorithmName()));
    }

    public Signer(Digest digest, ASN1ObjectIdentifier digestOid) {
        this.digest = digest;
        // With DERNull as the parameters, the expected encoding carries an explicit NULL after the
        // OID. verify also accepts a recovered block that lacks those two bytes.
        algId = new AlgorithmIdentifier(digestOid, DERNull.INSTANCE);
    }

    private byte[] toDer(byte[] value) throws IOException {
        DigestInfo asn1 = new DigestInfo(algId, value);
        // Encodes SEQUENCE { algId, OCTET STRING value }, using an encoding name taken from the
        // string table.
        return asn1.getEncoded(StringTable.lookup(2112));
    }

    /**
     * Initialises the signer; a private key is required for signing and a
     * public key for verification.
     */
    public void init(boolean forEncryption, CipherParameters parameters) {
        AsymmetricKeyParameter key;
        this.forEncryption = forEncryption;

        // The wrapper is opened only to check the key type. The original parameters, random source
        // included, still go to the engine.
        if (parameters instanceof ParametersWithRandom) {
            key = (AsymmetricKeyParameter) ((ParametersWithRandom) parameters)
                    .getParameters();
        } else {
            key = (AsymmetricKeyParameter) parameters;
        }

        // Signing needs a private key and verifying needs a public one. A mismatch throws before
        // the digest is reset or the engine is initialised.
        if (forEncryption) {
            if (!key.isPrivate()) {
                throw new IllegalArgumentException(StringTable.lookup(2113));
            }
        } else {
            if (key.isPrivate()) {
                throw new IllegalArgumentException(StringTable.lookup(2114));
            }
        }

        // Discards bytes fed in before init, so the digest covers only data passed after it.
        reset();

        engine.init(forEncryption, parameters);
    }

    /**
     * Feeds data into the digest.
     */
    public void update(byte[] in, int inOff, int len) {
        digest.update(in, inOff, len);
    }

    /**
     * Finishes the digest and checks it against the signature.
     */
    public boolean verify(byte[] signature) {
        if (forEncryption) {
            throw new IllegalStateException(StringTable.lookup(2115));
        }

        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);

        byte[] sig;
        byte[] expected;

        // A failure while recovering the block, such as a wrong length or broken padding, or while
        // encoding ends here as false rather than an exception.
        try {
            sig = engine.processBlock(signature, 0, signature.length);
            expected = toDer(hash);
        } catch (Exception e) {
            return false;
        }

        if (sig.length == expected.length) {
            return Arrays.constantTimeAreEqual(sig, expected);
        } else if (sig.length == expected.length - 2) {
            int sigOffset = sig.length - hash.length - 2;
            int expectedOffset = expected.length - hash.length - 2;

            // Bytes 1 and 3 hold the lengths of the outer SEQUENCE and of the AlgorithmIdentifier.
            // Lowering each by 2 makes expected's header match one without NULL, so 0x31 becomes
            // 0x2F.
            expected[1] -= 2;
            expected[3] -= 2;

            // Differences are ORed together instead of returning at the first mismatch, so the
            // loop's run time does not depend on where the bytes differ.
            int nonEqual = 0;

            for (int i = 0; i < hash.length; i++) {
                nonEqual |= (sig[sigOffset + i] ^ expected[expectedOffset + i]);
            }
            for (int i = 0; i < sigOffset; i++) {
                nonEqual |= (sig[i] ^ expected[i]); // check rest of signature
                // matches
            }

            return nonEqual == 0;
        } else {
            // The result is discarded, and every other length falls through to false.
            Arrays.constantTimeAreEqual(expected, expected);
        }

        return false;
    }

    /**
     * Resets the digest.
     */
    public void reset() {
        // init also calls this, so a reset there drops any partial input.
        digest.reset();
    }
}
