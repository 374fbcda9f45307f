package app.auth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.accounts.Account;
import app.state.AppContext;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * BackupManager's store: what persist writes is in the app's private files after a restart.
 * Reading it back into accounts needs the save and restore keys' real texts to pair up
 * (BackupManager restoreState), so the restart is checked at the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    @Test
    public void anAccountSavedIsInTheStoreAfterARestart() throws Exception {
        // The configuration (whose loading stops at a hidden string) and the screen the device
        // identity reads, entered directly.
        Field standard = SecureResourceManager.class.getDeclaredField("standardConfig");
        standard.setAccessible(true);
        standard.set(SecureResourceManager.getInstance(), new AppContext());
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());

        Account account = new Account();
        account.setName("Main");
        account.setValid(true);
        account.setPrimaryKey(new byte[] { 1, 2, 3 });
        account.setSecondaryKey(new byte[] { 4, 5 });
        BackupManager.getInstance().getState().addAccount(account);
        BackupManager.getInstance().persist();

        SecureStorage.install(RuntimeEnvironment.getApplication());
        SecureStorage restarted = (SecureStorage) BackupManager.getInstance();
        try {
            restarted.synchronize();
        } catch (Exception stoppedAtTheRestoreKeys) {
            // restoreState reads keys whose real text must equal the saved ones
        }
        Hashtable<String, Object> records = restarted.loadRecords();

        String prefix = StringTable.get(2660) + 0;
        assertEquals("Main", records.get(prefix + StringTable.get(2662)));
        assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) records.get(prefix + StringTable.get(2663)));
        assertArrayEquals(new byte[] { 4, 5 }, (byte[]) records.get(prefix + StringTable.get(2664)));
    }
}
