package app.crypto2;

import strings.StringTable;

import bc.org.bouncycastle.asn1.x9.X9ECParameters;
import bc.org.bouncycastle.asn1.x9.a_2;

import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import java.math.BigInteger;
import java.security.SecureRandom;

import app.keyparams.CurveParams;
import app.keyparams.EcPrivateKey;
import app.keyparams.EcPublicKey;
import app.keyparams.IvParam;
import app.keyparams.KeyGenParams;
import app.keyparams.KeyParam;

import crypto.CodecResult;
import crypto.CryptoUtil;

import core.BufferedCipher;
import core.CipherParameters;
import core.KeyPairOutput;

import engines.AesEngine;

import generators.KeyPairGenerator;

import modes.CbcMode;

import paddings.PaddedBufferedCipher;

import app.crypto.CryptoConstants;

import ec.ECCurve;
import ec.ECPoint;
import ec.FieldElement;

/**
 * EC key pair generation, shared secret computation, key derivation and
 * symmetric encryption helpers.
 */
public final class KeyExchange {

    private static SecureRandom random = new SecureRandom();

    /**
     * Generates a key pair on the configured named curve.
     */
    public static KeyPairOutput generateKeyPair() {
        X9ECParameters params = a_2
                .b(CryptoUtil.decryptToString(StringTable.lookup(2219)));
        ECCurve dp = params.q();
        CurveParams ecParams = new CurveParams(dp, params.w(), params.A(),
                params.x());
        KeyGenParams keyGenParam = new KeyGenParams(ecParams, random);
        KeyPairGenerator kpg = new KeyPairGenerator();
        kpg.init(keyGenParam);

        return kpg.generate();
    }

    private static ECPoint.ECPointFp computeSharedSecret(EcPrivateKey priv,
            EcPublicKey pub) {
        X9ECParameters params = a_2
                .b(CryptoUtil.decryptToString(StringTable.lookup(2220)));
        ECCurve.CurveFp c = (ECCurve.CurveFp) params.q();
        BigInteger a = c.getA();

        ECPoint p = pub.getPoint();
        BigInteger xTemp = p.getAffineXCoord().toBigInteger();
        BigInteger yTemp = p.getAffineYCoord().toBigInteger();

        FieldElement.FpElement xFp = new FieldElement.FpElement(a, xTemp);
        FieldElement.FpElement yFp = new FieldElement.FpElement(a, yTemp);
        return (ECPoint.ECPointFp) new ECPoint.ECPointFp(c, xFp, yFp)
                .multiply(priv.getD());
    }

    public static byte[] randomBytes(int nBytes) {
        return CryptoUtil.generateRandomBytes(nBytes).getBytes();
    }

    public static byte[] deriveKey(String pin, boolean ctr) {
        byte[] T;

        if (CryptoUtil.isNullOrEmpty(pin)) {
            /* no PIN given: a fixed key is used */
            T = CryptoUtil.hexToBytes(ctr ? CryptoConstants.DEFAULT_PROVIDER : CryptoConstants.DEFAULT_ALGORITHM);

            return T;
        }

        String salt = CryptoUtil.decryptToString(StringTable.lookup(2221));

        if (ctr)
            return CryptoUtil
                    .deriveKeyStream((byte) 3, pin.getBytes(),
                            salt.getBytes(), 1024, 16).getBytes();

        return Page.derive(pin.getBytes(), salt.getBytes(), 1024, 16);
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
            AesEngine c = new AesEngine();
            CipherParameters param = new KeyParam(key);
            if (iv != null) {
                param = new IvParam(param, iv);
            }
            CbcMode cbc = new CbcMode(c);
            BufferedCipher ctr = new PaddedBufferedCipher(
                    cbc);
            ctr.init(isEncrypt, param);

            byte[] obuf = new byte[ctr.getOutputSize(data.length)];
            int ctLen = 0;
            for (int j = 0; j < data.length; j++) {
                ctLen += ctr.processByte(data[j], obuf, ctLen);
            }
            ctLen += ctr.doFinal(obuf, ctLen);

            byte[] ret = new byte[ctLen];
            System.arraycopy(obuf, 0, ret, 0, ctLen);
            return ret;
        } catch (Exception e) {
            throw new DSAPPException(-4501, e);
        }
    }

    public static byte[] computeSharedSecretBytes(EcPrivateKey priv,
                                                  EcPublicKey pub) {
        ECPoint.ECPointFp p = computeSharedSecret(priv, pub);
        byte[] enc = PointCodec.encodePointBytes(p);
        CodecResult hash = CryptoUtil.hashData((byte) 3, enc);

        byte[] res = new byte[16];
        System.arraycopy(hash.getBytes(), 0, res, 0, 16);

        return res;
    }

    public static byte[] computeTag(boolean iEncrypt, byte[] key, byte[] ivBuf,
                                    byte[] data) {
        CodecResult r;

        if (iEncrypt) {
            r = CryptoUtil.encrypt((byte) 3, (byte) 3, key, data,
                    ivBuf);
        } else {
            r = CryptoUtil.decrypt((byte) 3, (byte) 3, key, data,
                    ivBuf);

        }

        return r.getBytes();
    }
}
