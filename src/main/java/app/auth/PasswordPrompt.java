/*
 * A process-wide prompt slot: a platform subclass stores itself in instance, and callers fetch it
 * through getInstance to ask the user for a password.
 */
package app.auth;

import strings.StringTable;

import java.util.Map;

public abstract class PasswordPrompt {
    protected static PasswordPrompt instance;

    /**
     * Throws IllegalStateException until a subclass assigns instance.
     */
    public static PasswordPrompt getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(StringTable.get(4668));
    }

    public abstract Map.Entry<Integer, String> askPassword(String title, String message, String hint, String identifier);
}
