package protection;

import android.content.Context;

/**
 * Stand-in for the protection layer's bootstrap, which is not part of this source. Its
 * initialisation has nothing to set up here, and it never asks the application to skip its own.
 */
public final class ProtectionBootstrap
{
    private static boolean initialized;

    private ProtectionBootstrap() {
    }

    public static void initialize() {
        initialized = true;
    }

    public static boolean shouldSkipInitialization(final Context context) {
        if (!initialized) {
            throw new IllegalStateException("protection layer not initialised");
        }
        return false;
    }
}
