package app.keyparams;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * Stand-in for the vendor's renamed Bouncy Castle copy of DHKeyParameters: an asymmetric key
 * parameter bound to the app's DomainParameters (BC's own class takes DHParameters, so it can't be
 * used here). Keys are equal when their domain parameters are.
 */
public class DHKeyParameters extends AsymmetricKeyParameter
{
    private final DomainParameters params;

    protected DHKeyParameters(boolean isPrivate, DomainParameters params)
    {
        super(isPrivate);
        this.params = params;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof DHKeyParameters))
        {
            return false;
        }
        DHKeyParameters other = (DHKeyParameters)obj;
        return params == null ? other.params == null : params.equals(other.params);
    }

    public int hashCode()
    {
        int code = isPrivate() ? 0 : 1;
        if (params != null)
        {
            code ^= params.hashCode();
        }
        return code;
    }
}
