/*
 * Reports the active profile name to the server and routes the user by the returned configuration
 * key. fetchResponse picks the name of the first active profile among the backed-up accounts,
 * falls back to a default string-table value, sets the name on the default options and sends it.
 * processResponse sets screen state 45 and then chooses the main screen, an accounts page or an
 * error from the key.
 */
package app.task;

import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.auth.ResponseHandler;
import config.ParameterSet;
import crypto.CryptoUtil;
import app.pages.PageFactory;
import profile.Attributes;
import profile.Profile;
import screens.Screen;
import settings.Options;
import strings.StringTable;
import app.accounts.Account;

import java.util.Hashtable;
import java.util.List;

/**
 * The background task that sends the name of the active profile to the server and continues according to the returned status.
 */
public class ConfigLoadTask extends ControllerTask {

    private Hashtable<String, Object> response;

    public ConfigLoadTask(ActivityCallbacks cb) {
        this.callbacks = cb;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        ParameterSet params = SecureResourceManager.getCurrentConfig().getParameters().getDefaults();
        Options options = params.getOptions().copy();
        String name = StringTable.get(3066);
        List<Account> accounts = BackupManager.getInstance().getState().getAccounts();
        // The loop stops at the first account whose profile is active, so when several are active
        // only the earliest in the list is reported. Accounts without a profile are skipped.
        for (int i = 0; i < accounts.size(); ++i) {
            Profile profile = BackupManager.sessionFrom(accounts.get(i));
            if (profile != null && profile.isActive()) {
                name = profile.getName();
                break;
            }
        }
        Attributes.setParam(options, StringTable.get(3067), name);

        // When sending fails and the defaults are marked required, the failure is replaced by an
        // error whose text comes from the defaults' format for a fixed key. Otherwise an empty
        // table is stored, so processResponse finds no key and takes the main screen path.
        try {
            response = ResponseHandler.getInstance().sendRequest(options, params);
        } catch (ControllerException e) {
            if (SecureResourceManager.getCurrentConfig().getParameters().getDefaults().isRequired()) {
                String key = StringTable.get(3068);
                String value = SecureResourceManager.getCurrentConfig().getParameters().getDefaults().getFormat(key).getText();
                throw new ControllerException(key, value);
            } else {
                response = new Hashtable<String, Object>();
            }
        }
    }

    @Override
    protected void processResponse() throws ControllerException {
        String configKey = (String)response.get(StringTable.get(3069));
        AppManager manager = AppManager.getInstance();
        ParameterSet params = SecureResourceManager.getCurrentConfig().getParameters().getDefaults();
        callbacks.setScreenState(45);
        // A missing, empty or matching key goes straight to the main screen whether or not the
        // defaults are enabled.
        if (CryptoUtil.isNullOrEmpty(configKey) || configKey.compareTo(StringTable.get(3070)) == 0) {
            manager.showMainScreen();
        } else if (!params.isEnabled()) {
            if (configKey.compareTo(StringTable.get(3071)) == 0) {
                String key = StringTable.get(3072);
                String value = SecureResourceManager.getCurrentConfig().getParameters().getDefaults().getFormat(key).getText();
                throw new ControllerException(key, value);
            } else {
                String key = StringTable.get(3073);
                String value = SecureResourceManager.getCurrentConfig().getParameters().getDefaults().getFormat(key).getText();
                throw new ControllerException(key, value);
            }
        } else {
            // With the defaults enabled, that same key value still ends in the first error, and
            // any other key opens the accounts page.
            if (configKey.compareTo(StringTable.get(3071)) == 0) {
                String key = StringTable.get(3072);
                String value = SecureResourceManager.getCurrentConfig().getParameters().getDefaults().getFormat(key).getText();
                throw new ControllerException(key, value);
            } else {
                Screen screen = new Screen(PageFactory.createAccountsPage());
                callbacks.showPage(screen.getPage());
            }
        }
    }
}
