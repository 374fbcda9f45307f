/*
 * Checks whether a package, or some package of a uid, is signed with known keys. The static checks
 * compare a package's single signature against the KnownSignatures list locally. verifyPackage
 * instead asks RemoteSignatureChecker, which needs the process-wide instance from getInstance to
 * exist first. Whether debug certificates are accepted comes from
 * PlayServicesAvailability.honorsDebugCertificates.
 */
package app.playservices;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import javax.annotation.CheckReturnValue;

import com.google.android.gms.common.internal.Preconditions;
import wrappers.PackageManagerWrappers;
import strings.StringTable;

@CheckReturnValue
public class SignatureVerifier {
    private static SignatureVerifier sInstance;
    private final Context mContext;

    /**
     * The application context is stored so the singleton does not hold on to a shorter-lived
     * context such as an activity.
     */
    private SignatureVerifier(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static SignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        // Creating the instance also initializes RemoteSignatureChecker with the context; both
        // happen once, under the class lock.
        synchronized (SignatureVerifier.class) {
            if (sInstance == null) {
                RemoteSignatureChecker.init(context);
                sInstance = new SignatureVerifier(context);
            }
        }
        return sInstance;
    }

    private static GoogleCertificate matchSignature(PackageInfo packageInfo, GoogleCertificate... certificates) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }
        // Packages with zero or several signatures are rejected with a warning rather than matched
        // on one of them.
        if (signatures.length != 1) {
            Log.w(StringTable.get(3456), StringTable.get(3457));
            return null;
        }
        CertificateImpl certificateImpl = new CertificateImpl(packageInfo.signatures[0].toByteArray());
        // Returns the first known certificate equal to the package's, comparing by hash and then
        // by bytes through GoogleCertificate.equals.
        for (int i = 0; i < certificates.length; i++) {
            if (certificates[i].equals(certificateImpl)) {
                return certificates[i];
            }
        }
        return null;
    }

    private final VerificationResult verifyPackage(String packageName, int uid) {
        try {
            PackageInfo packageInfo = PackageManagerWrappers.forContext(this.mContext).getPackageInfoForUser(packageName, PackageManager.GET_SIGNATURES, uid);
            // The remote query accepts test keys exactly when debug certificates are honored.
            boolean honorsDebugCertificates = PlayServicesAvailability.honorsDebugCertificates(this.mContext);
            if (packageInfo == null) {
                return VerificationResult.failure(StringTable.get(3458));
            }
            if (packageInfo.signatures.length != 1) {
                return VerificationResult.failure(StringTable.get(3459));
            }
            CertificateImpl certificateImpl = new CertificateImpl(packageInfo.signatures[0].toByteArray());
            String installedPackage = packageInfo.packageName;
            // The name passed on comes from the returned package info rather than from the
            // argument.
            VerificationResult result = RemoteSignatureChecker.queryCertificateSafe(installedPackage, certificateImpl, honorsDebugCertificates, false);
            if (result.ok) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // a debuggable app must not also pass with test keys allowed
                if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && RemoteSignatureChecker.queryCertificateSafe(installedPackage, certificateImpl, false, true).ok) {
                    return VerificationResult.failure(StringTable.get(3460));
                }
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            String valueOf = String.valueOf(packageName);
            String prefix = StringTable.get(3461);
            // An unknown package yields a failure whose text is a prefix followed by the package
            // name.
            return VerificationResult.failure(valueOf.length() != 0 ? prefix.concat(valueOf) : new String(prefix));
        }
    }

    public static boolean isGoogleSigned(PackageInfo packageInfo, boolean matchAny) {
        if (packageInfo != null) {
            // With matchAny false, only the first known signature counts; a null package info or a
            // null signatures array gives false.
            return (packageInfo.signatures == null || (matchAny ? matchSignature(packageInfo, KnownSignatures.ALL) : matchSignature(packageInfo, KnownSignatures.ALL[0])) == null) ? false : true;
        }
        return false;
    }

    /**
     * The first known key is accepted directly. Any other known key also needs honorsDebugCertificates.
     */
    public boolean isGooglePublicSigned(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return false;
        }
        if (isGoogleSigned(packageInfo, false)) {
            return true;
        }
        if (isGoogleSigned(packageInfo, true)) {
            if (PlayServicesAvailability.honorsDebugCertificates(this.mContext)) {
                return true;
            }
            Log.w(StringTable.get(3462), StringTable.get(3463));
        }
        return false;
    }

    public boolean isUidGoogleSigned(int uid) {
        VerificationResult verificationResult;
        String[] packagesForUid = PackageManagerWrappers.forContext(this.mContext).getPackagesForUid(uid);
        // A uid with no packages fails.
        if (packagesForUid == null || packagesForUid.length == 0) {
            verificationResult = VerificationResult.failure(StringTable.get(3464));
        } else {
            verificationResult = null;
            int index = 0;
            while (index < packagesForUid.length) {
                // Packages are tried in order and the first that verifies decides; if none does,
                // the last package's failure is the one logged and returned.
                verificationResult = verifyPackage(packagesForUid[index], uid);
                if (!verificationResult.ok) {
                    index++;
                } else {
                    verificationResult.logIfFailed();
                    return verificationResult.ok;
                }
            }
        }
        verificationResult.logIfFailed();
        return verificationResult.ok;
    }
}
