/*
 * Tests Signer, an RSA verifier built from a SHA-256 digest and the SHA-256 object identifier,
 * against signatures the JDK makes. One signature is a standard SHA256withRSA signature. The other
 * is a raw PKCS#1 private-key encryption of a DigestInfo whose algorithm identifier has no NULL
 * parameters. Both tests share one key pair and check through the verify helper.
 */
package app.cipher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.junit.Test;

public class SignerTest {

    /**
     * Made once when the class loads, because a 2048-bit RSA key is slow to generate; every test
     * signs with its private half and verifies with its public half.
     */
    private static final KeyPair PAIR;
    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            PAIR = g.generateKeyPair();
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so a failed generation is
            // wrapped and the class fails to load.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a new Signer on each call so no digest state carries over between checks; init(false,
     * ...) selects verification with the public modulus and exponent, and the whole message is fed
     * before verify compares it against the signature.
     */
    private static boolean verify(byte[] message, byte[] signature) {
        RSAPublicKey pub = (RSAPublicKey) PAIR.getPublic();
        Signer signer = new Signer(new SHA256Digest(), NISTObjectIdentifiers.id_sha256);
        signer.init(false, new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent()));
        signer.update(message, 0, message.length);
        return signer.verify(signature);
    }

    @Test
    public void verifiesPkcs1Signature() throws Exception {
        byte[] config = "signed configuration".getBytes();
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(PAIR.getPrivate());
        s.update(config);
        byte[] sig = s.sign();
        assertTrue(verify(config, sig));
        // One changed letter gives a different SHA-256 digest, so the same signature must no
        // longer match.
        assertFalse(verify("signed configuratioN".getBytes(), sig));
        // Flipping one bit of byte 10 corrupts the signature itself, so the block recovered from
        // it no longer holds the message's DigestInfo.
        sig[10] ^= 1;
        assertFalse(verify(config, sig));
    }

    @Test
    public void acceptsDigestInfoWithoutNullParameters() throws Exception {
        byte[] config = "legacy signer".getBytes();
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(config);
        // An AlgorithmIdentifier built from the OID alone encodes no parameters field, unlike the
        // NULL parameters that SHA256withRSA writes.
        byte[] info = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), hash).getEncoded("DER");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, (RSAPrivateKey) PAIR.getPrivate());
        // Encrypting the DER DigestInfo with the private key gives a signature over exactly this
        // encoding.
        byte[] sig = rsa.doFinal(info);
        assertTrue(verify(config, sig));
        assertFalse(verify("other".getBytes(), sig));
    }
}
