/*
 * Holds an RSA modulus and exponent, rejecting at construction a public key with an even exponent
 * and any modulus that is even or shares a factor with a number read from the string table.
 */
package app.keyparams;

import strings.StringTable;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public class RsaKeyParams extends AsymmetricKeyParameter 
{
	private static final BigInteger ONE = BigInteger.valueOf(1);
	
	private BigInteger modulus;
	private BigInteger exponent;
	
    public RsaKeyParams(
        boolean     isPrivate,
        BigInteger  modulus,
        BigInteger  exponent)
    {
        super(isPrivate);

        // intValue keeps the lowest 32 bits, whose lowest bit is the parity of the full exponent;
        // private keys skip this check.
        if (!isPrivate && exponent.intValue() % 2 == 0)
        {
            throw new IllegalArgumentException(StringTable.get(4505));
        }

        this.modulus = validateModulus(modulus);
        this.exponent = exponent;

    }
    
    private BigInteger validateModulus(BigInteger modulus) {
		if (modulus.intValue() % 2 == 0) {
			throw new IllegalArgumentException(StringTable.get(4508));
		}

		BigInteger gcd = modulus.gcd(new BigInteger(StringTable.get(4506)));

		// A gcd other than 1 means the modulus shares a factor with that number.
		if (!gcd.equals(ONE)) {
			throw new IllegalArgumentException(StringTable.get(4507));
		}

		return modulus;
	}

    public BigInteger getExponent()
    {
        return exponent;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }
}
