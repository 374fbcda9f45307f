package f4;

import registry.ComponentRegistry;

/**
 * The general settings of the config: the messages of the name checks, whether the notification
 * list is shown and its title, whether backups and an account are required, how long an
 * entered secret is kept (and whether it may be remembered), and the profiles last used.
 */
public class GeneralSettings {

    private ComponentRegistry components = new ComponentRegistry();

    private boolean enabled;

    private String title;

    private boolean backupEnabled;

    private boolean accountRequired;

    private SecretCaching secretCaching = new SecretCaching();

    private String lastUserId;

    private String lastActiveId;

    public ComponentRegistry getComponents() {
        return components;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBackupEnabled() {
        return backupEnabled;
    }

    public boolean isAccountRequired() {
        return accountRequired;
    }

    public SecretCaching getSecretCaching() {
        return secretCaching;
    }

    /**
     * @return the hexadecimal profile data of the last user, or null
     */
    public String getLastUserId() {
        return lastUserId;
    }

    /**
     * @return the hexadecimal profile data of the last active profile, or null
     */
    public String getLastActiveId() {
        return lastActiveId;
    }

    /**
     * Whether an entered secret is kept in memory, and for how many seconds.
     */
    public static class SecretCaching {

        private boolean enabled;

        private int timeoutSeconds;

        public boolean isEnabled() {
            return enabled;
        }

        public int getTimeoutSeconds() {
            return timeoutSeconds;
        }
    }
}
