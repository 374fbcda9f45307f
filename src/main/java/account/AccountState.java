package account;

import app.accounts.Account;

import com.cyvevex.dp4mobile.common.models.NotificationsStack;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app stores about its accounts: the accounts, the current (default) account, the
 * storage status (the identifier type the store is keyed with), the mode, a saved token string,
 * the label (the chosen language), the kept push notifications and the time offsets (seconds)
 * of the store and of the current account.
 */
public class AccountState {

    private final List<Account> accounts = new ArrayList<Account>();

    private Account current;

    private int status;

    private int mode;

    private String token;

    private boolean enabled;

    private int timestamp;

    private int currentTimestamp;

    private String label;

    private int version;

    private NotificationsStack notifications = new NotificationsStack();

    private boolean pendingReset;

    public List<Account> getAccounts() {
        return accounts;
    }

    public boolean hasAccounts() {
        return !accounts.isEmpty();
    }

    public void addAccount(Account account) {
        accounts.add(account);
    }

    /**
     * Removes the account from the list, or clears the current account when it is that one.
     */
    public void removeAccount(Account account) {
        if (!accounts.remove(account) && account == current) {
            current = null;
        }
    }

    public Account getCurrent() {
        return current;
    }

    public void setCurrent(Account current) {
        this.current = current;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param ofCurrent true for the current account's offset, false for the store's
     */
    public int getTimestamp(boolean ofCurrent) {
        return ofCurrent ? currentTimestamp : timestamp;
    }

    public void setTimestamp(int timestamp, boolean ofCurrent) {
        if (ofCurrent) {
            this.currentTimestamp = timestamp;
        } else {
            this.timestamp = timestamp;
        }
    }

    /**
     * Stores the server time offset measured for the current account.
     */
    public void setTimeOffset(long offset) {
        this.currentTimestamp = (int) offset;
    }

    /**
     * @param ofCurrent true to use the current account's offset, false the store's
     * @return the time in seconds that token operations use: the clock plus the offset
     */
    public long getTime(boolean ofCurrent) {
        return System.currentTimeMillis() / 1000 + getTimestamp(ofCurrent);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getVersion() {
        return version;
    }

    public NotificationsStack getNotifications() {
        return notifications;
    }

    public void setNotifications(NotificationsStack notifications) {
        this.notifications = notifications;
    }

    public boolean isPendingReset() {
        return pendingReset;
    }

    public void setPendingReset(boolean pendingReset) {
        this.pendingReset = pendingReset;
    }
}
