package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.accounts.Account;
import app.auth.SecretHolder;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.FlowManager;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import items.EditItem;
import items.MenuItem2;
import items.TextItem;

import nativeapi.NativeCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The token flow of the shipped catalog entry, as the home page's id 100 + i starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScanFlowControllerTest {

    private static final String VECTOR = "serial=0012345678\nsecret=00112233445566778899aabbccddeeff\ndigits=6\ntoken.1=E\ntoken.2=E\n";

    /** Beside the shipped entry (0, signing with token 1 and showing its result), entry 4 shows the direct page. */
    private static final String CATALOG = "envelopeCodec.items.4 = nodes.AccountNode\n"
            + "envelopeCodec.items.4.@name = Show\n"
            + "envelopeCodec.items.4.interactive = true\n"
            + "envelopeCodec.items.4.tokenId = 1\n";

    private final TestScreen screen = new TestScreen();
    private final AppManager manager = AppManager.getInstance();
    private Account account;

    @Before
    public void anAccountWithKeys() throws Exception {
        ShippedConfig.install(CATALOG);
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        account = new Account();
        account.setName("Main");
        account.setPrimaryKey(VECTOR.getBytes(StandardCharsets.UTF_8));
        account.setSecondaryKey("counter=0\n".getBytes(StandardCharsets.UTF_8));
        BackupManager.getInstance().getState().addAccount(account);
        BackupManager.getInstance().getState().setCurrent(account);
        manager.attachActivity(screen);
        manager.showMainScreen();
        // The flow manager is one for the app's life: as at a fresh start, no flow has left yet.
        FlowManager.getInstance().stopped = false;
    }

    /**
     * Online without a held secret the flow reads the stored password: opening its store needs the
     * hidden hash algorithm (CipherPrimitives.hashByType), so the flow stops there with an error.
     */
    @Test
    public void withoutAHeldSecretTheEntryStopsWithAnErrorAndBackEndsIt() throws Exception {
        // Without the scanner offered, an entry with no field to type runs at once.
        switches().setProperty("device.isScanEnabled", "false");
        screen.act(100, () -> !screen.dialogs.isEmpty());
        assertEquals(1, screen.dialogs.size());
        assertEquals(1, screen.getCurrentStep());
        screen.act(0, () -> manager.getFlow() == null);
        assertNull(manager.getFlow());
    }

    /**
     * Holding the secret needs its hidden hash algorithm (SecretHolder.setSecret stops there), so
     * the held secret is entered directly; the entry asks on its scan page (6) and OK signs.
     */
    private void signOnTheScanPage() throws Exception {
        Field held = SecretHolder.class.getDeclaredField("secretData");
        held.setAccessible(true);
        held.set(null, new byte[] {1});
        assertTrue(screen.last().getItems().stream().anyMatch(item -> item instanceof MenuItem2 && ((MenuItem2) item).getId() == 100));
        screen.act(100, 6);
        assertEquals(6, screen.getCurrentStep());
        screen.act(17, 18);
        assertTrue(screen.dialogs.toString(), screen.dialogs.isEmpty());
        assertEquals(18, screen.getCurrentStep());
    }

    @Test
    public void withAHeldSecretTheScanPageSignsAndShowsTheCode() throws Exception {
        signOnTheScanPage();
        String code = NativeCrypto.signDataSimple(account.getPrimaryKey(), account.getSecondaryKey(), null, 0, 1, null).getResponse();
        assertEquals(code, ((TextItem) screen.last().getItems().get(1)).getText());
        screen.act(0, 1);
        assertEquals(1, screen.getCurrentStep());
        assertNull(manager.getFlow());
    }

    /** A PIN-protected profile's entry asks for the PIN on its scan page; a locked one offers its locked action there. */
    @Test
    public void aPinProfileAsksForItsPinAndALockedOneShowsItsLockedAction() throws Exception {
        account.setPrimaryKey((VECTOR + "pin=4,8\n").getBytes(StandardCharsets.UTF_8));
        screen.act(100, 6);
        assertTrue(screen.last().getItems().stream().anyMatch(item -> item instanceof EditItem && ((EditItem) item).getFieldId() == 2));
        screen.act(0, 1);
        account.setSecondaryKey("counter=0\nfailures=3\n".getBytes(StandardCharsets.UTF_8));
        screen.act(100, 6);
        assertEquals("Close", screen.last().getActions().get(0).getLabel().getText());
    }

    @Test
    public void theResultPagesTimerEndLeavesAndForgetsTheAccount() throws Exception {
        manager.setCurrentAccount(account);
        signOnTheScanPage();
        screen.act(29, 1);
        assertEquals(1, screen.getCurrentStep());
        assertNull(manager.getFlow());
        assertNull(manager.getActiveAccount());
    }

    /** The app's switches (static properties), which DeviceState reads. */
    private static Properties switches() throws Exception {
        Field properties = AbstractStaticProperties.class.getDeclaredField("properties");
        properties.setAccessible(true);
        return (Properties) properties.get(AbstractStaticProperties.getInstance());
    }

    @After
    public void forgetTheSecret() throws Exception {
        SecretHolder.clearSecret();
    }

    @Test
    public void aDirectEntryShowsItsPageAndBackExits() throws Exception {
        screen.act(104, 17);
        assertEquals(17, screen.getCurrentStep());
        screen.act(0, 1);
        assertEquals(1, screen.getCurrentStep());
        assertNull(manager.getFlow());
    }
}
