package app.cipher;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.c2_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.g2_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.n_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.o2_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.p2_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.r2_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.t2_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.u0_2;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.z2_2;

import java.io.IOException;
import java.util.Hashtable;

import app.keyparams.CipherParams;
import app.keyparams.WrappedParams;

import d0.SignatureVerifier;

import core.CipherParameters;
import core.MacEngine;
import core.SignerEngine;

import engines.Digest;

/**
 * Verifies signatures over the encoded digest of the signed data.
 */
public class Signer {

    private static final Hashtable oidCurves = new Hashtable();

    static {
        n_2 params = o2_2.c;
        oidCurves.put(StringTable.lookup(2095), params);

        params = o2_2.b;
        oidCurves.put(StringTable.lookup(2096), params);

        params = o2_2.d;
        oidCurves.put(StringTable.lookup(2097), params);

        params = t2_2.a;
        oidCurves.put(StringTable.lookup(2098), params);

        params = c2_2.f;
        oidCurves.put(StringTable.lookup(2099), params);

        params = c2_2.c;
        oidCurves.put(StringTable.lookup(2100), params);

        params = c2_2.d;
        oidCurves.put(StringTable.lookup(2101), params);

        params = c2_2.e;
        oidCurves.put(StringTable.lookup(2102), params);

        params = c2_2.g;
        oidCurves.put(StringTable.lookup(2103), params);

        params = c2_2.h;
        oidCurves.put(StringTable.lookup(2104), params);

        params = c2_2.i;
        oidCurves.put(StringTable.lookup(2105), params);

        params = c2_2.j;
        oidCurves.put(StringTable.lookup(2106), params);

        params = c2_2.k;
        oidCurves.put(StringTable.lookup(2107), params);

        params = c2_2.l;
        oidCurves.put(StringTable.lookup(2108), params);

        params = g2_2.h;
        oidCurves.put(StringTable.lookup(2109), params);

        params = g2_2.i;
        oidCurves.put(StringTable.lookup(2110), params);

        params = g2_2.j;
        oidCurves.put(StringTable.lookup(2111), params);
    }

    private final SignerEngine engine = new z2_2(new Digest());
    private final MacEngine digest;
    private final p2_2 encoder;
    private boolean forEncryption;

    /**
     * Looks up the identifier registered for the digest's algorithm name.
     */
    public Signer(MacEngine digest) {
        this(digest, (n_2) oidCurves.get(digest.getAlgorithmName()));
    }

    public Signer(MacEngine digest, n_2 params) {
        this.digest = digest;
        encoder = new p2_2(params, u0_2.R);
    }

    private byte[] toDer(byte[] value) throws IOException {
        r2_2 asn1 = new r2_2(encoder, value);
        return asn1.getEncoded(StringTable.lookup(2112));
    }

    /**
     * Initialises the signer; a private key is required for signing and a
     * public key for verification.
     */
    public void init(boolean forEncryption, CipherParameters parameters) {
        CipherParams key;
        this.forEncryption = forEncryption;

        if (parameters instanceof WrappedParams) {
            key = (CipherParams) ((WrappedParams) parameters)
                    .getParameters();
        } else {
            key = (CipherParams) parameters;
        }

        if (forEncryption) {
            if (!key.isPrivate()) {
                throw new IllegalArgumentException(StringTable.lookup(2113));
            }
        } else {
            if (key.isPrivate()) {
                throw new IllegalArgumentException(StringTable.lookup(2114));
            }
        }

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

        byte[] hash = new byte[digest.getMacSize()];
        digest.doFinal(hash, 0);

        byte[] sig;
        byte[] expected;

        try {
            sig = engine.process(signature, 0, signature.length);
            expected = toDer(hash);
        } catch (Exception e) {
            return false;
        }

        if (sig.length == expected.length) {
            return SignatureVerifier.matches(sig, expected);
        } else if (sig.length == expected.length - 2) {
            int sigOffset = sig.length - hash.length - 2;
            int expectedOffset = expected.length - hash.length - 2;

            expected[1] -= 2;
            expected[3] -= 2;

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
            SignatureVerifier.matches(expected, expected);
        }

        return false;
    }

    /**
     * Resets the digest.
     */
    public void reset() {
        digest.reset();
    }
}
