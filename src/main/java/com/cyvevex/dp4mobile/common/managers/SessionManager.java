package com.cyvevex.dp4mobile.common.managers;

import app.accounts.Account;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import profile.Profile;

/**
 * The user's session over the stored accounts: loads them, names the current account and its
 * profile, and tells whom a received notification goes to.
 */
public final class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private NotificationListener notificationListener;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * @return true when the stored accounts were imported from an older version of the app
     */
    public static boolean isLegacyMode() {
        return BackupManager.getInstance().getState().getMode() == 1;
    }

    /**
     * Loads the stored accounts, unless some are loaded already and {@code reload} is false.
     */
    public void loadAccounts(boolean reload) throws ControllerException {
        if (reload || !BackupManager.getInstance().getState().hasAccounts()) {
            BackupManager.getInstance().synchronize();
        }
    }

    public Account getCurrentAccount() {
        return BackupManager.getInstance().getState().getCurrent();
    }

    /**
     * @return the profile of the current account, or null when there is none or it holds no keys;
     *         read from the account alone, because the configuration in use depends on it
     */
    public Profile getCurrentProfile() {
        Account current = getCurrentAccount();
        if (current == null || current.getPrimaryKey() == null || current.getSecondaryKey() == null) {
            return null;
        }
        return BackupManager.sessionFrom(current);
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    /**
     * Told the name of the screen a parsed notification is for.
     */
    public interface NotificationListener {

        void onNotificationReceived(String targetName);
    }
}
