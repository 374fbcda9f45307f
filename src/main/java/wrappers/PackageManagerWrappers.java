package wrappers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package-manager queries made through the context they were created for.
 */
public class PackageManagerWrappers {
    private final Context context;

    private PackageManagerWrappers(Context context) {
        this.context = context;
    }

    public static PackageManagerWrappers forContext(Context context) {
        return new PackageManagerWrappers(context);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * The package as installed for the user the uid belongs to; a package the uid does not own is
     * not found.
     */
    public PackageInfo getPackageInfoForUser(String packageName, int flags, int uid) throws PackageManager.NameNotFoundException {
        if (!uidHasPackageName(uid, packageName)) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        return getPackageInfo(packageName, flags);
    }

    public String[] getPackagesForUid(int uid) {
        return context.getPackageManager().getPackagesForUid(uid);
    }

    /**
     * True when the package is one of those the uid runs as.
     */
    public boolean uidHasPackageName(int uid, String packageName) {
        String[] packages = getPackagesForUid(uid);
        if (packages != null) {
            for (String name : packages) {
                if (name.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int checkPermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }
}
