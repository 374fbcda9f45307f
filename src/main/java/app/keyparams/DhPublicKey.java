/*
 * Stores a Diffie-Hellman public value y after checking it against the domain parameters given to
 * the constructor: y must be non-null, lie between 2 and p-2, and, when q is set, satisfy y^q mod
 * p = 1. Equality and hashing combine y with the superclass comparison.
 */
package app.keyparams;

import strings.StringTable;

import java.math.BigInteger;

public class DhPublicKey extends DHKeyParameters
{
	private static final BigInteger ONE = BigInteger.valueOf(1);
	private static final BigInteger TWO = BigInteger.valueOf(2);

	private BigInteger y;

    public DhPublicKey(BigInteger y, DomainParameters parameters)
    {
        super(false, parameters);

        this.y = validatePublicValue(parameters, y);
    }

	private BigInteger validatePublicValue(DomainParameters parameters, BigInteger y) 
	{
		if (y == null){
			throw new NullPointerException(StringTable.get(5877));
		}
		// For example with p = 23, values 2 through 21 pass, while 1 and 22 are rejected.
		if (y.compareTo(TWO) < 0 || y.compareTo(parameters.getP().subtract(TWO)) > 0) 			
		{
			throw new IllegalArgumentException(StringTable.get(5876));
		}

		// With a group order present, y must lie in the subgroup it generates
		if (parameters.getQ() != null) {

			BigInteger res = y.modPow(parameters.getQ(), parameters.getP());

			if (!ONE.equals(res)) {
				throw new IllegalArgumentException(StringTable.get(5875));
			}
			return y;			
		}
		return y;
	}

	public boolean equals(
        Object      o)
    {
        if (!(o instanceof DhPublicKey))
        {
            return false;
        }

        DhPublicKey other = (DhPublicKey)o;

        // y is compared first, so the superclass check runs only when the values match.
        return other.getY().equals(this.y) && super.equals(other);
    }

    public int hashCode()
    {
        return y.hashCode() ^ super.hashCode();
    }

    public BigInteger getY()
    {
        return y;
    }
    
    
    
}
