package f4;

import registry.ComponentRegistry;

/**
 * The general settings of the config: the messages of the name checks, whether the notification
 * list is shown and its title, whether backups and an account are required, and how long an
 * entered secret is kept.
 */
public class HashHelper {

    private ComponentRegistry components = new ComponentRegistry();

    private boolean enabled;

    private String title;

    private boolean backupEnabled;

    private boolean accountRequired;

    private SecretCaching secretCaching = new SecretCaching();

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
