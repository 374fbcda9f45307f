/*
 * Holds a DSA public value y and, when domain parameters are given, rejects it at construction
 * unless it lies in [2, p-2] and in the order-q subgroup.
 */
package app.keyparams;

import strings.StringTable;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;

public class DsaPublicKey extends DSAKeyParameters
{
    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final BigInteger TWO = BigInteger.valueOf(2);

    private BigInteger y;

  private BigInteger validatePublicValue(
  		BigInteger y, DSAParameters params) 
    {
  	  
          // The range and order checks run only when params are given; with null params any y
          // passes.
          if ((params != null) && (TWO.compareTo(y) > 0 || 
          		params.getP().subtract(TWO).compareTo(y) < 0)) 
          {
              throw new IllegalArgumentException(StringTable.get(4028));
          }

          if (params != null)
          {
          	BigInteger exponent = params.getQ();

              // Example with p=23, q=11: y=2 gives 2^11 mod 23 = 1 and passes; y=5 gives 22 and is
              // rejected.
              if (!ONE.equals(y.modPow(exponent, params.getP())))
              {
                  throw new IllegalArgumentException(StringTable.get(4028));
              }
          }

          return y;
      }

	public DsaPublicKey(BigInteger y, DSAParameters parameters)
	{
	    // The superclass is set up first; the check below then throws from the constructor.
	    super(false, parameters);

	    this.y = validatePublicValue(y, parameters);
	}

	public BigInteger getY()
	{
	    return y;
	}
}
