/*
 * Abstract session service reached through a static instance that must be assigned before
 * getInstance; it exposes status checks, string settings, session clearing and a prompt-style call
 * returning an integer paired with a string.
 */
package app.auth;

import strings.StringTable;

import java.util.Map;

public abstract class SessionManager {
    protected static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException(StringTable.get(4573));
    }

    public abstract void clearSession(String sessionId);

    public abstract Map.Entry<Integer, String> fetchResult(String description, int type, String subtitle, String title, String negativeButton, boolean confirmationRequired);

    public abstract String getSetting(String key);

    public abstract boolean isActivated();

    public abstract boolean isLoggedIn();

    public abstract boolean isOffline();

    public abstract boolean isSecure();

    public abstract void putSetting(String key, String value);
}
