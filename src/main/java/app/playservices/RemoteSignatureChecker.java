/*
 * Asks a dynamically loaded module whether a package's certificate is trusted and returns a
 * VerificationResult. init must run first to store the application context, and
 * SignatureVerifier.getInstance does this. The module's creator is stored in a static field and
 * reused by later calls on any thread. An untrusted result carries a deferred message that is
 * built only when asked for.
 */
package app.playservices;

import android.content.Context;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamite.DynamiteModule;

import javax.annotation.CheckReturnValue;

import internal.IRemoteCreator;
import internal.RemoteCreatorFactory;
import com.google.android.gms.common.internal.Preconditions;
import strings.StringTable;

@CheckReturnValue
final class RemoteSignatureChecker {
    private static volatile IRemoteCreator sDynamiteLoader = null;
    private static Context sApplicationContext = null;
    private static final Object sLock = new Object();

    static VerificationResult queryCertificateSafe(String packageName, GoogleCertificate certificate, boolean allowTestKeys, boolean allowRetry) {
        // Disk reads are allowed during the query, which includes loading the module, and the
        // caller's policy is restored in finally even when the query throws.
        StrictMode.ThreadPolicy previousPolicy = StrictMode.allowThreadDiskReads();
        try {
            return queryCertificateInternal(packageName, certificate, allowTestKeys, allowRetry);
        } finally {
            StrictMode.setThreadPolicy(previousPolicy);
        }
    }

    private static VerificationResult queryCertificateInternal(String packageName, GoogleCertificate certificate, boolean allowTestKeys, boolean allowRetry) {
        try {
            // The module is loaded only while the volatile field is still null, rechecked under
            // the lock, so racing threads do not both load it; if init never ran, the null context
            // throws here.
            if (sDynamiteLoader == null) {
                Preconditions.checkNotNull(sApplicationContext);
                synchronized (sLock) {
                    if (sDynamiteLoader == null) {
                        DynamiteModule module = DynamiteModule.load(sApplicationContext, DynamiteModule.PREFER_HIGHEST_OR_LOCAL_VERSION_NO_FORCE_STAGING, StringTable.get(3488));
                        sDynamiteLoader = RemoteCreatorFactory.asInterface(module.instantiate(StringTable.get(3489)));
                    }
                }
            }
        } catch (DynamiteModule.LoadingException e) {
            Log.e(StringTable.get(3493), StringTable.get(3494), e);
            String prefix = StringTable.get(3495);
            String valueOf = String.valueOf(e.getMessage());
            // A load failure becomes an error result whose text is a prefix followed by the
            // exception message.
            return VerificationResult.error(valueOf.length() != 0 ? prefix.concat(valueOf) : new String(prefix), e);
        }
        Preconditions.checkNotNull(sApplicationContext);
        CertificateParcel request = new CertificateParcel(packageName, certificate, allowTestKeys, allowRetry);
        boolean trusted;
        try {
            trusted = sDynamiteLoader.queryCertificate(request, ObjectWrapper.wrap(sApplicationContext.getPackageManager()));
        } catch (RemoteException e) {
            Log.e(StringTable.get(3490), StringTable.get(3491), e);
            return VerificationResult.error(StringTable.get(3492), e);
        }
        if (trusted) {
            return VerificationResult.success();
        }
        // built lazily; without test keys the query is repeated with them allowed
        return VerificationResult.deferred(() -> {
            return VerificationResult.untrustedMessage(packageName, certificate, allowTestKeys, !allowTestKeys && queryCertificateInternal(packageName, certificate, true, false).ok);
        });
    }

    static synchronized void init(Context context) {
        // Only the first non-null context is kept, as its application context; once one is stored,
        // later calls log a warning and change nothing.
        if (sApplicationContext == null) {
            if (context != null) {
                sApplicationContext = context.getApplicationContext();
            }
        } else {
            Log.w(StringTable.get(3486), StringTable.get(3487));
        }
    }
}
