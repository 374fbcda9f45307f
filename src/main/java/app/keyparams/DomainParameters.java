/*
 * Holds a prime p, generator g and optional order q, compared by value with q allowed to be null
 * on both sides. The shorter constructors call the seven-argument one, which checks a non-zero
 * total length against the bit length of p and the minimum length before storing p, g and q.
 */
package app.keyparams;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DHValidationParameters;
import strings.StringTable;

import java.math.BigInteger;

public class DomainParameters implements CipherParameters
{
	private BigInteger g;
	private BigInteger p;
	private BigInteger q;

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DomainParameters))
		{
			return false;
		}
		
		DomainParameters d = (DomainParameters)obj;
		// Two null orders count as equal, and a null order never equals a set one.
		if (q != null)
		{
			if (!q.equals(d.getQ()))
			{
				return false;
			}
		}
		else
		{
			if (d.getQ() != null)
			{
				return false;
			}
		}

		return d.getP().equals(p) && d.getG().equals(g);
	}

	public BigInteger getG()
	{
		return g;
	}

	public BigInteger getP()
	{
		return p;
	}

	public BigInteger getQ()
	{
		return q;
	}

	@Override
	public int hashCode()
	{
		// A null q adds 0, which keeps the hash consistent with equals.
		return getP().hashCode() ^ getG().hashCode() ^ (getQ() != null ? getQ().hashCode() : 0);
	}

	// A bit length of 0 means the default of 160; larger values are capped at 160
	private static int defaultBitLength(int bits)
	{
		if (bits == 0)
		{
			return 160;
		}
		
		return ((bits >= 160) ? 160 : bits);
	}

	public DomainParameters(BigInteger p, BigInteger g, BigInteger q, int totalBits)
	{
		// With totalBits 0 the minimum becomes 160 and no length check runs; with totalBits 100
		// the minimum is 100, so p needs at least 100 bits.
		this(p, g, q, defaultBitLength(totalBits),totalBits,  null, null);
	}

	public DomainParameters(BigInteger p, BigInteger g, BigInteger q, BigInteger j, DHValidationParameters validationParms)
	{
		// A total length of 0 skips both length checks.
		this(p, g, q, 160, 0, j, validationParms);
	}

	public DomainParameters(BigInteger p, BigInteger g, BigInteger q, int minLength, int totalLength, BigInteger j, DHValidationParameters validationParms)
	{
		if (totalLength != 0)
		{
			if (totalLength > p.bitLength())
			{
				throw new IllegalArgumentException(StringTable.get(5892));
			}
			if (totalLength < minLength)
			{
				throw new IllegalArgumentException(StringTable.get(5891));
			}
		}

		this.g = g;
		this.p = p;
		this.q = q;
	}
}
