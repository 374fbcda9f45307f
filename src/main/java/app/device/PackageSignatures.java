/*
 * Hashes a package's single signing certificate with an algorithm named in the table. The result
 * is null when the package has zero or several signatures, or when no digest can be created. A
 * missing package throws `NameNotFoundException` to the caller.
 */
package app.device;

import strings.StringTable;
import com.google.android.gms.common.wrappers.Wrappers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageSignatures {
    public static byte[] getSignatureDigest(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo pkgInfo = Wrappers.packageManager(context).getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Only exactly one signature is hashed, so a package carrying several certificates yields
        // null.
        if (pkgInfo.signatures == null || pkgInfo.signatures.length != 1) {
            return null;
        }
        MessageDigest messageDigest = createMessageDigest(StringTable.get(5742));
        if (messageDigest != null) {
            // The digest covers the certificate's encoded bytes.
            return messageDigest.digest(pkgInfo.signatures[0].toByteArray());
        }
        return null;
    }

    public static MessageDigest createMessageDigest(String algorithm) {
        int numTries = 0;
        // `getInstance` is tried at most twice, and a `NoSuchAlgorithmException` on both attempts
        // yields null.
        while (numTries < 2) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                if (messageDigest != null) {
                    return messageDigest;
                }
            } catch (NoSuchAlgorithmException e) {
            }
            numTries++;
        }
        return null;
    }
}
