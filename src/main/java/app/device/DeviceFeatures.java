/*
 * Answers device-type questions from package-manager system features and the platform version.
 * Each feature probe is cached in a static Boolean the first time it is asked, where null means
 * not yet computed, so later calls skip the package manager. `isPrimaryDeviceType` combines the
 * two version-gated cached probes with further version limits.
 */
package app.device;

import com.google.android.gms.common.util.PlatformVersion;
import strings.StringTable;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class DeviceFeatures {
    private static Boolean primaryFeatureCache;
    private static Boolean secondaryFeatureCache;
    private static Boolean eitherFeatureCache;

    @TargetApi(21)
    public static boolean hasSecondaryFeature(Context context) {
        if (secondaryFeatureCache == null) {
            // Below Lollipop the `&&` short-circuits before the package manager is queried, and
            // false is cached for good.
            secondaryFeatureCache = PlatformVersion.isAtLeastLollipop() && context.getPackageManager().hasSystemFeature(StringTable.get(5504));
        }
        return secondaryFeatureCache.booleanValue();
    }

    public static boolean isExpectedBuildType() {
        // Putting the constant first means a null `Build.TYPE` yields false instead of throwing.
        return StringTable.get(5505).equals(Build.TYPE);
    }

    @TargetApi(20)
    public static boolean hasPrimaryFeature(Context context) {
        if (primaryFeatureCache == null) {
            primaryFeatureCache = PlatformVersion.isAtLeastKitKatWatch() && context.getPackageManager().hasSystemFeature(StringTable.get(5506));
        }
        return primaryFeatureCache.booleanValue();
    }

    @TargetApi(26)
    public static boolean isPrimaryDeviceType(Context context) {
        // Example: on N with both features present the result is true, and on O or later it is
        // false whatever the features are. Below N, the primary feature alone decides the result.
        return hasPrimaryFeature(context) && (!PlatformVersion.isAtLeastN() || (hasSecondaryFeature(context) && !PlatformVersion.isAtLeastO()));
    }

    public static boolean hasEitherFeature(Context context) {
        if (eitherFeatureCache == null) {
            // There is no version gate here, and the second feature is queried only when the first
            // is absent.
            eitherFeatureCache = context.getPackageManager().hasSystemFeature(StringTable.get(5507)) || context.getPackageManager().hasSystemFeature(StringTable.get(5508));
        }
        return eitherFeatureCache.booleanValue();
    }
}
