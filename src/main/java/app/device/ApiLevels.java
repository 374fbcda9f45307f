package app.device;

import android.os.Build;

/**
 * Platform version gates: each answers whether the device runs at least the named release.
 */
public final class ApiLevels {
    private ApiLevels() {
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAtLeastKitKatWatch() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * TransactionTooLargeException exists from API 15 on.
     */
    public static boolean isTransactionTooLargeSupported() {
        return Build.VERSION.SDK_INT >= 15;
    }
}
