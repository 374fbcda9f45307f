/*
 * Static helpers for an elliptic-curve key agreement and the symmetric crypto around it.
 * generateKeyPair makes a pair on a named curve whose name is decrypted from the string table.
 * computeSharedSecretBytes multiplies a peer's public point by the local private scalar, encodes
 * the point with PointCodec and keeps the first 16 bytes of its hash. deriveKey turns a PIN into a
 * key, or returns a constant when the PIN is blank, and crypt and computeTag encrypt or decrypt
 * with such keys. The only shared state is the SecureRandom used for key generation.
 */
package app.crypto2;

import strings.StringTable;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;

import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import crypto.CodecResult;
import crypto.CryptoUtil;
import crypto.KeyDerivation;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;

import org.bouncycastle.crypto.engines.AESEngine;

import org.bouncycastle.crypto.generators.ECKeyPairGenerator;

import org.bouncycastle.crypto.modes.CBCBlockCipher;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import app.crypto.CryptoConstants;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.ECFieldElement;

/**
 * EC key pair generation, shared secret computation, key derivation and
 * symmetric encryption helpers.
 */
public final class KeyExchange {

    /**
     * One generator is reused by every generateKeyPair call.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * Generates a key pair on the configured named curve.
     */
    public static AsymmetricCipherKeyPair generateKeyPair() {
        // The curve name is kept encrypted in the string table and decrypted on each call.
        X9ECParameters params = ECNamedCurveTable
                .getByName(CryptoUtil.decryptToString(StringTable.lookup(2219)));
        ECCurve dp = params.getCurve();
        // The cofactor getH goes in with the base point and order, so the domain parameters match
        // the named curve.
        ECDomainParameters ecParams = new ECDomainParameters(dp, params.getG(), params.getN(),
                params.getH());
        ECKeyGenerationParameters keyGenParam = new ECKeyGenerationParameters(ecParams, random);
        ECKeyPairGenerator kpg = new ECKeyPairGenerator();
        kpg.init(keyGenParam);

        return kpg.generateKeyPair();
    }

    private static ECPoint.Fp computeSharedSecret(ECPrivateKeyParameters priv,
            ECPublicKeyParameters pub) {
        X9ECParameters params = ECNamedCurveTable
                .getByName(CryptoUtil.decryptToString(StringTable.lookup(2220)));
        ECCurve.Fp c = (ECCurve.Fp) params.getCurve();

        // The peer's point is rebuilt from its affine coordinates on this curve before the
        // multiply, so the arithmetic runs in this curve's field.
        ECPoint p = pub.getQ();
        BigInteger xTemp = p.getAffineXCoord().toBigInteger();
        BigInteger yTemp = p.getAffineYCoord().toBigInteger();

        // Field elements over the curve's own prime q.
        ECFieldElement xFp = c.fromBigInteger(xTemp);
        ECFieldElement yFp = c.fromBigInteger(yTemp);
        // normalize yields affine coordinates, which encodePointBytes reads.
        return (ECPoint.Fp) c.createPoint(xFp.toBigInteger(), yFp.toBigInteger())
                .multiply(priv.getD()).normalize();
    }

    public static byte[] randomBytes(int nBytes) {
        return CryptoUtil.generateRandomBytes(nBytes).getData();
    }

    public static byte[] deriveKey(String pin, boolean ctr) {
        byte[] T;

        // A PIN that CryptoUtil.isNullOrEmpty rejects skips derivation, and ctr chooses which
        // constant's hex is decoded.
        if (CryptoUtil.isNullOrEmpty(pin)) {
            /* no PIN given: a fixed key is used */
            T = CryptoUtil.hexToBytes(ctr ? CryptoConstants.NO_PIN_CTR_KEY : CryptoConstants.NO_PIN_KEY);

            return T;
        }

        // pin.getBytes() and salt.getBytes() use the platform default charset, so a non-ASCII PIN
        // can give different key bytes under different defaults.
        String salt = CryptoUtil.decryptToString(StringTable.lookup(2221));

        // ctr selects CryptoUtil.deriveKeyStream with byte 3, otherwise KeyDerivation.derive is
        // used. Both get the same PIN bytes, salt, 1024 and 16.
        if (ctr)
            return CryptoUtil
                    .deriveKeyStream((byte) 3, pin.getBytes(),
                            salt.getBytes(), 1024, 16).getData();

        return KeyDerivation.derive(pin.getBytes(), salt.getBytes(), 1024, 16);
    }

    /**
     * Encrypts or decrypts the data with AES in CBC mode with padding.
     *
     * @param isEncrypt true if encryption, false if decryption
     * @param key       the AES key
     * @param data      the data buffer to encrypt/decrypt
     * @param iv        the Initialization Vector, or null to use none
     * @return The processed buffer
     */
    public static byte[] crypt(boolean isEncrypt, byte[] key, byte[] data,
                               byte[] iv) throws DSAPPException {

        try {
            AESEngine c = new AESEngine();
            CipherParameters param = new KeyParameter(key);
            if (iv != null) {
                param = new ParametersWithIV(param, iv);
            }
            CBCBlockCipher cbc = new CBCBlockCipher(c);
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                    cbc);
            cipher.init(isEncrypt, param);

            // getOutputSize is an upper bound: with 16-byte AES blocks, 20 bytes of plaintext
            // reserve 32. On decryption doFinal strips padding and returns fewer bytes, so ctLen,
            // not obuf's length, marks the result.
            byte[] obuf = new byte[cipher.getOutputSize(data.length)];
            int ctLen = 0;
            for (int j = 0; j < data.length; j++) {
                // processByte returns how many bytes it wrote, and ctLen tracks the next write
                // position.
                ctLen += cipher.processByte(data[j], obuf, ctLen);
            }
            ctLen += cipher.doFinal(obuf, ctLen);

            byte[] ret = new byte[ctLen];
            System.arraycopy(obuf, 0, ret, 0, ctLen);
            return ret;
        } catch (Exception e) {
            // Any failure, such as bad padding on decryption or an invalid AES key length, is
            // rethrown as code -4501 with the cause attached.
            throw new DSAPPException(-4501, e);
        }
    }

    public static byte[] computeSharedSecretBytes(ECPrivateKeyParameters priv,
                                                  ECPublicKeyParameters pub) {
        ECPoint.Fp p = computeSharedSecret(priv, pub);
        // Each coordinate is padded to 32 bytes and byte-reversed, X then Y.
        byte[] enc = PointCodec.encodePointBytes(p);
        CodecResult hash = CryptoUtil.hashData((byte) 3, enc);

        byte[] res = new byte[16];
        System.arraycopy(hash.getData(), 0, res, 0, 16);

        return res;
    }

    public static byte[] computeTag(boolean iEncrypt, byte[] key, byte[] ivBuf,
                                    byte[] data) {
        CodecResult r;

        // Both directions pass the same two bytes, 3 and 3, and iEncrypt alone picks encrypt or
        // decrypt.
        if (iEncrypt) {
            r = CryptoUtil.encrypt((byte) 3, (byte) 3, key, data,
                    ivBuf);
        } else {
            r = CryptoUtil.decrypt((byte) 3, (byte) 3, key, data,
                    ivBuf);

        }

        return r.getData();
    }
}
