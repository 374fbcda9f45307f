/*
 * Validates a context and a throwable for crash reporting. `reportThrowable` passes a fixed flag
 * word to `reportThrowableInternal`, which runs both null checks and returns false whether they
 * pass or throw. When a check throws, the exception is logged under table strings before false is
 * returned.
 */
package app.device;

import com.google.android.gms.common.internal.Preconditions;
import strings.StringTable;

import android.content.Context;
import android.os.DropBoxManager;
import android.util.Log;

import javax.annotation.concurrent.GuardedBy;

public final class CrashReporter {
    /**
     * Holds five table strings. The fourth and fifth are read into locals first, so the table is
     * read in the order 5460, 5461, then 5462 to 5464.
     */
    private static final String[] entries;

    static {
        String fourthEntry = StringTable.get(5460);
        String fifthEntry = StringTable.get(5461);
        entries = new String[]{StringTable.get(5462), StringTable.get(5463), StringTable.get(5464), fourthEntry, fifthEntry};
    }

    private static DropBoxManager dropBoxManager = null;
    private static boolean initialized = false;
    private static int level = -1;
    @GuardedBy("CrashUtils.class")
    private static int reportCount = 0;
    @GuardedBy("CrashUtils.class")
    private static int throttleCount = 0;

    /**
     * `checkNotNull` throws on a null argument, and the catch below turns that into a logged error
     * plus false, so callers never see the exception.
     */
    private static boolean reportThrowableInternal(Context context, Throwable t, int bitFlags) {
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(t);
            return false;
        } catch (Exception e) {
            Log.e(StringTable.get(5465), StringTable.get(5466), e);
            return false;
        }
    }

    public static boolean reportThrowable(Context context, Throwable t) {
        // The flag word 536870912 is 1 << 29, which is bit 29 set alone (0x20000000).
        return reportThrowableInternal(context, t, 536870912);
    }
}
