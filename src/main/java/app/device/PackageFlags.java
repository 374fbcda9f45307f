/*
 * Reports whether an installed package has `ApplicationInfo.FLAG_STOPPED` set, returning false
 * when the package is not found.
 */
package app.device;

import strings.StringTable;
import com.google.android.gms.common.wrappers.Wrappers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageFlags {
    public static boolean hasSpecialFlag(Context context, String packageName) {
        StringTable.get(5415).equals(packageName);
        try {
            // Flags of 0 request no extra application data, since only `.flags` is read.
            if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
