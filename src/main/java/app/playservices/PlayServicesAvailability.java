/*
 * Decides whether a required services package is installed, signed by a known key, new enough and
 * enabled, and reports the outcome as a ConnectionResult code. isGooglePlayServicesAvailable first
 * compares a version from VersionProvider against VERSION_CODE. It then hands off to
 * checkGooglePlayServices, which may also require a paired package to share the first one's
 * signing key. Signature checks go through SignatureVerifier, and honorsDebugCertificates caches
 * its one-time answer in static fields.
 */
package app.playservices;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.UserManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import app.device.DeviceFeatures;
import device.ModuleVersion;
import app.device.PackageAllowlist;
import com.google.android.gms.common.internal.Preconditions;
import internal.VersionProvider;
import com.google.android.gms.common.wrappers.Wrappers;
import strings.StringTable;

public class PlayServicesAvailability {
    @Deprecated
    public static final int VERSION_CODE = 12451000;
    static final AtomicBoolean sMissingGmsWarned = new AtomicBoolean();
    private static final AtomicBoolean sSkipPackageCheck = new AtomicBoolean();
    private static boolean sChecked = false;
    private static boolean sHonorsDebugCertificates = false;

    @Deprecated
    public static int getInstalledVersionCode(Context context) {
        try {
            // Returns the installed versionCode, or 0 after a warning when the package is absent.
            return context.getPackageManager().getPackageInfo(StringTable.get(3386), 0).versionCode;
        } catch (NameNotFoundException e) {
            Log.w(StringTable.get(3387), StringTable.get(3388));
            return 0;
        }
    }

    /**
     * The flags ask for the package's code to be included and security checks to be skipped. Returns
     * null when the package is not installed.
     */
    public static Context getPackageContext(Context context) {
        try {
            return context.createPackageContext(StringTable.get(3389), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    public static Resources getGmsResources(Context context) {
        try {
            return context.getPackageManager().getResourcesForApplication(StringTable.get(3390));
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    public static boolean honorsDebugCertificates(Context context) {
        // The answer is computed once per process; sChecked is set even when lookup or
        // verification throws, so a failed first try is not retried.
        if (!sChecked) {
            try {
                PackageInfo packageInfo = Wrappers.packageManager(context).getPackageInfo(StringTable.get(3391), PackageManager.GET_SIGNATURES);
                SignatureVerifier.getInstance(context);
                boolean valid = false;
                // True only when the package exists, is not signed by the first known key, but is
                // signed by some other known key.
                if (packageInfo == null || SignatureVerifier.isGoogleSigned(packageInfo, false) || !SignatureVerifier.isGoogleSigned(packageInfo, true)) {
                    sHonorsDebugCertificates = false;
                } else {
                    valid = true;
                }
                sHonorsDebugCertificates = valid;
            } catch (NameNotFoundException e) {
                Log.w(StringTable.get(3392), StringTable.get(3393), e);
            } catch (Throwable t) {
                sChecked = true;
                throw t;
            }
            sChecked = true;
        }
        // Whatever the cached answer, a build that DeviceFeatures does not see as the expected
        // type also yields true.
        return sHonorsDebugCertificates || !DeviceFeatures.isExpectedBuildType();
    }

    @Deprecated
    public static int isGooglePlayServicesAvailable(Context context, int minVersion) {
        try {
            // Reading this resource is only a probe; a failure is logged and the check goes on.
            context.getResources().getString(IconResId.ID);
        } catch (Throwable t) {
            Log.e(StringTable.get(3394), StringTable.get(3395));
        }
        String packageName = context.getPackageName();
        // The version check is skipped for one specific package name or once sSkipPackageCheck is
        // set; otherwise a version of 0, or any value other than VERSION_CODE, throws
        // IllegalStateException.
        if (!StringTable.get(3396).equals(packageName) && !sSkipPackageCheck.get()) {
            int version = VersionProvider.getVersion(context);
            if (version == 0) {
                throw new IllegalStateException(StringTable.get(3400));
            } else if (version != VERSION_CODE) {
                StringBuilder sb = new StringBuilder(320);
                sb.append(StringTable.get(3397));
                sb.append(VERSION_CODE);
                sb.append(StringTable.get(3398));
                sb.append(version);
                sb.append(StringTable.get(3399));
                throw new IllegalStateException(sb.toString());
            }
        }
        // The paired-package check applies only when the device is neither the primary type nor
        // has either feature that DeviceFeatures checks for.
        boolean checkPaired = !DeviceFeatures.isPrimaryDeviceType(context) && !DeviceFeatures.hasEitherFeature(context);
        return checkGooglePlayServices(context, checkPaired, minVersion);
    }

    @Deprecated
    public static boolean isPlayServicesPossible(Context context, int errorCode) {
        // SERVICE_UPDATING counts as possible outright, SERVICE_MISSING only if the package is
        // enabled or being installed, and every other code counts as not possible.
        if (errorCode == ConnectionResult.SERVICE_UPDATING) {
            return true;
        }
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            return isPackageEnabled(context, StringTable.get(3401));
        }
        return false;
    }

    @TargetApi(18)
    public static boolean isAppRestricted(Context context) {
        BaseBundle applicationRestrictions;
        String value;
        // True only on API 18 and later, when the app's restrictions bundle holds the given key
        // with exactly the given string value; a missing bundle or value gives false.
        if (!PlatformVersion.isAtLeastJellyBeanMR2() || (applicationRestrictions = ((UserManager) context.getSystemService(StringTable.get(3402))).getApplicationRestrictions(context.getPackageName())) == null || (value = applicationRestrictions.getString(StringTable.get(3403))) == null || !StringTable.get(3404).equals(value)) {
            return false;
        }
        return true;
    }

    @TargetApi(21)
    static boolean isPackageEnabled(Context context, String packageName) {
        // For this one package the enabled flag alone decides, without the restriction check.
        boolean isSpecialPackage = packageName.equals(StringTable.get(3405));
        if (PlatformVersion.isAtLeastLollipop()) {
            List<PackageInstaller.SessionInfo> allSessions;
            try {
                // If install sessions cannot be listed, the method returns false at once without
                // looking at the installed package.
                allSessions = context.getPackageManager().getPackageInstaller().getAllSessions();
            } catch (Exception e) {
                return false;
            }
            // a pending install session counts as present
            for (PackageInstaller.SessionInfo sessionInfo : allSessions) {
                if (packageName.equals(sessionInfo.getAppPackageName())) {
                    return true;
                }
            }
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // This also matches packages that were uninstalled but kept their data.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            if (isSpecialPackage) {
                return applicationInfo.enabled;
            }
            // Any other package must be enabled, and the app must not be restricted.
            if (applicationInfo.enabled && !isAppRestricted(context)) {
                return true;
            }
        } catch (NameNotFoundException e) {
            // not installed
        }
        return false;
    }

    /**
     * Checks run in a fixed order, and the first failure decides the code. A missing paired
     * package gives SERVICE_INVALID and a missing target SERVICE_MISSING. A target or paired
     * package without a known key, or with differing first signatures, gives SERVICE_INVALID. A
     * low version gives SERVICE_VERSION_UPDATE_REQUIRED and a disabled target SERVICE_DISABLED;
     * otherwise the result is SUCCESS.
     */
    private static int checkGooglePlayServices(Context context, boolean checkPaired, int minVersion) {
        String targetPackage = StringTable.get(3406);
        // A negative minVersion throws IllegalArgumentException.
        Preconditions.checkArgument(minVersion >= 0);
        PackageManager packageManager = context.getPackageManager();
        String tag = StringTable.get(3407);
        PackageInfo pairedInfo;
        if (checkPaired) {
            try {
                // Uninstalled-with-data packages are included and signatures
                // are requested.
                pairedInfo = packageManager.getPackageInfo(StringTable.get(3408), PackageManager.GET_SIGNATURES | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            } catch (NameNotFoundException e) {
                Log.w(tag, StringTable.get(3409));
                return ConnectionResult.SERVICE_INVALID;
            }
        } else {
            pairedInfo = null;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(targetPackage, PackageManager.GET_SIGNATURES);
        } catch (NameNotFoundException e) {
            Log.w(tag, StringTable.get(3415));
            return ConnectionResult.SERVICE_MISSING;
        }
        SignatureVerifier.getInstance(context);
        if (!SignatureVerifier.isGoogleSigned(packageInfo, true)) {
            Log.w(tag, StringTable.get(3410));
            return ConnectionResult.SERVICE_INVALID;
        }
        // pairedInfo is non-null here because a missing paired package has already returned; only
        // the first signature of each package is compared.
        if (checkPaired && (!SignatureVerifier.isGoogleSigned(pairedInfo, true) || !pairedInfo.signatures[0].equals(packageInfo.signatures[0]))) {
            Log.w(tag, StringTable.get(3411));
            return ConnectionResult.SERVICE_INVALID;
        }
        // Both values go through ModuleVersion.normalize before the comparison, so raw codes that
        // normalize to equal values pass.
        if (ModuleVersion.normalize(packageInfo.versionCode) < ModuleVersion.normalize(minVersion)) {
            StringBuilder sb = new StringBuilder(77);
            sb.append(StringTable.get(3412));
            sb.append(minVersion);
            sb.append(StringTable.get(3413));
            sb.append(packageInfo.versionCode);
            Log.w(tag, sb.toString());
            return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // If the package info came back without applicationInfo, it is fetched separately; if that
        // fails, it is logged as a should-not-happen case and reported as SERVICE_MISSING.
        if (applicationInfo == null) {
            try {
                applicationInfo = packageManager.getApplicationInfo(targetPackage, 0);
            } catch (NameNotFoundException e) {
                Log.wtf(tag, StringTable.get(3414), e);
                return ConnectionResult.SERVICE_MISSING;
            }
        }
        if (!applicationInfo.enabled) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        return ConnectionResult.SUCCESS;
    }

    @Deprecated
    public static String getErrorMessage(int errorCode) {
        return GooglePlayServicesUtilLight.getErrorString(errorCode);
    }

    @Deprecated
    public static boolean isUserRecoverableError(int errorCode) {
        // Exactly these four codes count as recoverable by the user; SUCCESS and all others do
        // not.
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || errorCode == ConnectionResult.SERVICE_DISABLED || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    @TargetApi(19)
    @Deprecated
    public static boolean isAppOpsAllowed(Context context, int uid, String packageName) {
        return PackageAllowlist.isAllowedPackage(context, uid, packageName);
    }
}
