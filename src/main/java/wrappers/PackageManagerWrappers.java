package wrappers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.util.UidVerifier;
import com.google.android.gms.common.wrappers.PackageManagerWrapper;

/**
 * The served package-manager wrapper with the two queries it lacks: a package as installed for a
 * uid, and the packages a uid runs as.
 */
public class PackageManagerWrappers extends PackageManagerWrapper {
    private final Context context;

    private PackageManagerWrappers(Context context) {
        super(context);
        this.context = context;
    }

    public static PackageManagerWrappers forContext(Context context) {
        return new PackageManagerWrappers(context);
    }

    /**
     * A package the uid does not own is not found.
     */
    public PackageInfo getPackageInfoForUser(String packageName, int flags, int uid) throws PackageManager.NameNotFoundException {
        if (!UidVerifier.uidHasPackageName(context, uid, packageName)) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        return getPackageInfo(packageName, flags);
    }

    public String[] getPackagesForUid(int uid) {
        return context.getPackageManager().getPackagesForUid(uid);
    }
}
