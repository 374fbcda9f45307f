package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.accounts.Account;
import app.accounts.MainAccount;
import app.state.ShippedConfig;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored accounts' profiles and saving them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    /** The session of a current account that holds both keys is the profile its keys open. */
    @Test
    public void theSessionOfACurrentAccountWithBothKeysIsItsProfile() {
        Account account = MainAccount.store();
        BackupManager.getInstance().getState().setCurrent(account);

        assertEquals("Main", BackupManager.getSession().getId());
    }

    /** An account without keys, with no last user id stored, is no entry of any id. */
    @Test
    public void anAccountWithoutKeysIsNoEntry() throws Exception {
        ShippedConfig.install();
        BackupManager.getInstance().getState().addAccount(new Account());

        assertNull(BackupManager.findEntry("Main"));
    }

    /** Saving fails, and says so, when no configuration is loaded. */
    @Test
    public void savingWithNoConfigurationLoadedFails() {
        assertThrows(ControllerException.class, () -> BackupManager.getInstance().persist());
    }
}
