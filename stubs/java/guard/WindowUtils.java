package guard;

import android.view.Window;

/**
 * Stand-in for the protection layer's window helper, which is not part of this source: it sets
 * the given window flags through the platform.
 */
public final class WindowUtils
{
    private WindowUtils() {
    }

    public static void setWindowFlags(final Window window, final int flags, final int mask) {
        window.setFlags(flags, mask);
    }
}
