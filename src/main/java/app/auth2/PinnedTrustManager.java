/*
 * Wraps the platform's default X509 trust manager and forwards every client check, server check
 * and issuer query to it unchanged, adding no rules of its own.
 */
package app.auth2;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

//****************************************************************************
// The trust manager HttpTransport installs when the configuration asks for its
// own one: server chains are checked against the platform's trusted roots.
//****************************************************************************
public class PinnedTrustManager implements X509TrustManager
{
private final X509TrustManager platform;

public PinnedTrustManager()
{
    try
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory load the platform's default trusted roots.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // If several X509 managers are returned, the last one in the list is kept, since the loop
        // does not stop at the first match.
        for (TrustManager manager : factory.getTrustManagers())
        {
            if (manager instanceof X509TrustManager)
            {
                found = (X509TrustManager) manager;
            }
        }
        this.platform = found;
    }
    catch (NoSuchAlgorithmException | KeyStoreException exception)
    {
        // Either failure is rethrown unchecked, so the constructor throws instead of returning a
        // manager without a delegate.
        throw new IllegalStateException(exception);
    }
}

@Override
public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
{
    this.platform.checkClientTrusted(chain, authType);
}

@Override
public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
{
    this.platform.checkServerTrusted(chain, authType);
}

@Override
public X509Certificate[] getAcceptedIssuers()
{
    return this.platform.getAcceptedIssuers();
}
}
