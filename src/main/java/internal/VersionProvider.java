package internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The Play services version the app declares in its manifest meta-data.
 */
public final class VersionProvider {
    /** The meta-data name under which the app declares the Play services version it was built with. */
    private static final String VERSION_KEY = "com.google.android.gms.version";

    private VersionProvider() {
    }

    /**
     * @return the declared version, or 0 when the app declares none
     */
    public static int getVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? 0 : metaData.getInt(VERSION_KEY, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
