/*
 * A uid passes only when it owns one fixed package named in the table and that installed package's
 * signatures pass the `SignatureVerifier` check. The ownership test runs first, so the signature
 * lookup happens only for a matching uid.
 */
package app.device;

import strings.StringTable;
import app.playservices.SignatureVerifier;
import com.google.android.gms.common.util.UidVerifier;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class PackageAllowlist {
    public static boolean isAllowedUid(Context context, int uid) {
        String packageName = StringTable.get(5283);
        if (!isAllowedPackage(context, uid, packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // `GET_SIGNATURES` is needed so that `packageInfo.signatures` is filled in for the
            // verifier.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return SignatureVerifier.getInstance(context).isGooglePublicSigned(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            String str = StringTable.get(5284);
            // The missing-package message is logged only when debug logging is enabled for the tag.
            if (Log.isLoggable(str, Log.DEBUG)) {
                Log.d(str, StringTable.get(5285));
            }
            return false;
        }
    }

    @TargetApi(19)
    public static boolean isAllowedPackage(Context context, int uid, String packageName) {
        // Delegates to `UidVerifier`, which tests whether the uid owns the named package.
        return UidVerifier.uidHasPackageName(context, uid, packageName);
    }
}
