/*
 * Reads the current sticky broadcast matched by one shared filter to derive a power-state bitmask
 * and a ratio of two int extras. Calling `registerReceiver` with a null receiver returns the
 * sticky intent without registering anything. The ratio and the time it was read are kept in
 * static fields under the class lock, so readers within a minute reuse it.
 */
package app.device;

import com.google.android.gms.common.util.PlatformVersion;
import strings.StringTable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

public final class DeviceStateInfo {
    private static final IntentFilter stickyIntentFilter = new IntentFilter(StringTable.get(5347));
    /**
     * NaN means no ratio has been read yet, which forces a refresh on first use.
     */
    private static float cachedRatio = Float.NaN;
    /**
     * Holds the `elapsedRealtime` of the last refresh, starting at 0.
     */
    private static long lastUpdateTime;

    // Bit 1: device interactive; bit 0: any of the low three bits of the extra set.
    @TargetApi(20)
    public static int getPowerState(Context context) {
        // Returns -1 for a missing context or application context, the same as a missing power
        // service below.
        if (context == null || context.getApplicationContext() == null) {
            return -1;
        }
        int i;
        int i2 = 1;
        Intent registerReceiver = context.getApplicationContext().registerReceiver(null, stickyIntentFilter);
        // A missing intent counts as 0. Example: an extra of 4 gives 4 & 7 = 4, so bit 0 is 1,
        // while an extra of 8 gives 0.
        if (((registerReceiver == null ? 0 : registerReceiver.getIntExtra(StringTable.get(5348), 0)) & 7) != 0) {
            i = 1;
        } else {
            i = 0;
        }
        // A null `PowerManager` returns -1 even though the intent has already been read.
        PowerManager powerManager = (PowerManager) context.getSystemService(StringTable.get(5349));
        if (powerManager == null) {
            return -1;
        }
        int i3;
        // API 20 and later use `isInteractive`; older releases fall back to `isScreenOn`, where
        // `i2` starts at 1, is cleared when the screen is off, and is shifted into bit 1.
        if (PlatformVersion.isAtLeastKitKatWatch()) {
            i3 = powerManager.isInteractive() ? 2 : 0;
        } else {
            if (powerManager.isScreenOn()) {
            } else {
                i2 = 0;
            }
            i3 = i2 << 1;
        }
        // Example: interactive with an extra of 2 gives 2 | 1 = 3.
        return i3 | i;
    }

    // The value is cached for one minute.
    public static synchronized float getExtraRatio(Context context) {
        float f;
        synchronized (DeviceStateInfo.class) {
            // The cache is used only while under 60000 ms old and not NaN, so a NaN result is
            // re-read on every call.
            if (SystemClock.elapsedRealtime() - lastUpdateTime < 60000 && !Float.isNaN(cachedRatio)) {
                f = cachedRatio;
            } else {
                Intent registerReceiver = context.getApplicationContext().registerReceiver(null, stickyIntentFilter);
                if (registerReceiver != null) {
                    // Missing extras default to -1. Example: 50 / 100 gives 0.5, both missing
                    // gives -1 / -1 = 1.0, and a zero denominator yields infinity or NaN under
                    // float division.
                    cachedRatio = ((float) registerReceiver.getIntExtra(StringTable.get(5350), -1)) / ((float) registerReceiver.getIntExtra(StringTable.get(5351), -1));
                }
                // The timestamp moves even when no intent arrived, and the previous ratio,
                // possibly NaN, is returned.
                lastUpdateTime = SystemClock.elapsedRealtime();
                f = cachedRatio;
            }
        }
        return f;
    }
}
