package app.crypto2;

import strings.StringTable;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import crypto.CryptoUtil;

import org.bouncycastle.math.ec.ECPoint;

/**
 * Helper class handling keys transformation between java objects and hexadecimal
 * representations.
 */
public final class PointCodec {

    /**
     * Takes a private key handle and writes its scalar as hexadecimal.
     *
     * @return 64 upper-case hexadecimal characters representing the private scalar.
     */
    public static String encodePrivateKeyHex(ECPrivateKeyParameters priv) {
        String hexKeyB = priv.getD().toString(16).toUpperCase();
        while (hexKeyB.length() != 64)// prepend until 64 characters long
        {
            hexKeyB = CryptoUtil.decryptToString(StringTable.lookup(2296)) + hexKeyB;
        }

        return hexKeyB;
    }

    /**
     * Takes a public key handle and writes its point coordinates.
     *
     * @return 64 hexadecimal characters representing the X coordinate + 64
     * hexadecimal characters representing the Y coordinate.
     */
    public static String encodePublicKeyHex(ECPublicKeyParameters pub) {
        String hexKeyPairAx = pub.getQ().getAffineXCoord().toBigInteger()
                .toString(16);
        while (hexKeyPairAx.length() != 64)// prepend until 64 characters long
        {
            hexKeyPairAx = CryptoUtil.decryptToString(StringTable.lookup(2297)) + hexKeyPairAx;
        }

        String hexKeyPairAy = pub.getQ().getAffineYCoord().toBigInteger()
                .toString(16);
        while (hexKeyPairAy.length() != 64)// prepend until 64 characters long
        {
            hexKeyPairAy = CryptoUtil.decryptToString(StringTable.lookup(2297)) + hexKeyPairAy;
        }

        return hexKeyPairAx + hexKeyPairAy;
    }

    /**
     * Takes a hexadecimal private scalar and writes a {@link ECPrivateKeyParameters} handle.
     *
     * @return {@link ECPrivateKeyParameters}.
     */
    public static ECPrivateKeyParameters decodePrivateKeyHex(String priv) {
        X9ECParameters params = ECNamedCurveTable
                .getByName(CryptoUtil.decryptToString(StringTable.lookup(2298)));

        ECDomainParameters ecParams = new ECDomainParameters(params.getCurve(), params.getG(),
                params.getN(), params.getH());
        BigInteger d = new BigInteger(priv, 16);

        return new ECPrivateKeyParameters(d, ecParams);
    }

    /**
     * Takes a {@link ECPoint.Fp} handle and writes its coordinates as bytes.
     *
     * @return the byte-reversed X coordinate followed by the byte-reversed
     * Y coordinate.
     */
    public static byte[] encodePointBytes(ECPoint.Fp pub) {
        String hexKeyPairAx = pub.getAffineXCoord().toBigInteger()
                .toString(16);
        while (hexKeyPairAx.length() != 64)// prepend until 64 characters long
        {
            hexKeyPairAx = CryptoUtil.decryptToString(StringTable.lookup(2299)) + hexKeyPairAx;
        }

        byte[] ax = reverseBytes(CryptoUtil.hexToBytes(hexKeyPairAx));

        String hexKeyPairAy = pub.getAffineYCoord().toBigInteger()
                .toString(16);
        while (hexKeyPairAy.length() != 64)// prepend until 64 characters long
        {
            hexKeyPairAy = CryptoUtil.decryptToString(StringTable.lookup(2299)) + hexKeyPairAy;
        }

        byte[] ay = reverseBytes(CryptoUtil.hexToBytes(hexKeyPairAy));

        return CryptoUtil.hexToBytes(CryptoUtil.toHex(ax) + CryptoUtil.toHex(ay));
    }

    private static byte[] reverseBytes(byte[] inBuf) {
        int len = inBuf.length;

        byte[] outBuf = new byte[len];
        for (int i = 0; i < len; i++) {
            outBuf[i] = inBuf[len - i - 1];
        }

        return outBuf;
    }

    /**
     * Takes 64 hexadecimal characters representing the X coordinate
     * + 64 hexadecimal characters representing the Y coordinate and writes a
     * {@link ECPublicKeyParameters} handle.
     *
     * @return {@link ECPublicKeyParameters}.
     */
    public static ECPublicKeyParameters decodePublicKeyHex(String pubHex) {
        X9ECParameters params = ECNamedCurveTable
                .getByName(CryptoUtil.decryptToString(StringTable.lookup(2300)));

        ECDomainParameters ecParams = new ECDomainParameters(params.getCurve(), params.getG(),
                params.getN(), params.getH());

        String px = pubHex.substring(0, 64);
        String py = pubHex.substring(64, 128);

        BigInteger mx = new BigInteger(px, 16);
        BigInteger my = new BigInteger(py, 16);

        ECPoint p = params.getCurve().createPoint(mx, my);

        return new ECPublicKeyParameters(p, ecParams);
    }
}
