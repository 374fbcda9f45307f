package app.keyparams;

import strings.StringTable;

import java.math.BigInteger;

public class RsaPublicKey extends PageNode
{
    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final BigInteger TWO = BigInteger.valueOf(2);

  private BigInteger validatePublicValue(
  		BigInteger y, GroupParameters params) 
    {
  	  
          // The range and order checks run only when params are given; with null params any y
          // passes.
          if ((params != null) && (TWO.compareTo(y) > 0 || 
          		params.getModulus().subtract(TWO).compareTo(y) < 0)) 
          {
              throw new IllegalArgumentException(StringTable.get(4028));
          }

          if (params != null)
          {
          	BigInteger exponent = params.getOrder();

              if (!ONE.equals(y.modPow(exponent, params.getModulus())))
              {
                  throw new IllegalArgumentException(StringTable.get(4028));
              }
          }

          return y;
      }

	public RsaPublicKey(BigInteger y, GroupParameters parameters)
	{
	    super(false, parameters);

	    // Called only to reject an invalid y; the returned value is not kept.
	    validatePublicValue(y, parameters);
	}
}
