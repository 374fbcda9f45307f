package app.pages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.accounts.Account;
import app.state.AppContext;
import app.state.ConfigParser;
import app.state.ShippedConfig;

import com.cyvevex.dp4mobile.common.managers.BackupManager;

import nodes.AccountNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The rules screens and flows ask the device state about: catalog entries and stored accounts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    @Test
    public void catalogEntriesShowDirectlyUnlessTheyAskForInputAndHideWhenTheirTokenCantBeUsed() throws Exception {
        ShippedConfig.install();
        AppContext context = ConfigParser.parse(new ByteArrayInputStream((
                "envelopeCodec.items.0 = nodes.AccountNode\n"
                + "envelopeCodec.items.0.inputPage = true\n"
                + "envelopeCodec.items.1 = nodes.AccountNode\n"
                + "envelopeCodec.items.1.usesToken = true\n"
                + "envelopeCodec.items.1.tokenId = 1\n").getBytes(StandardCharsets.UTF_8)));
        List<Object> items = context.getEnvelopeCodec().getItems();
        AccountNode asks = (AccountNode) items.get(0);
        AccountNode signs = (AccountNode) items.get(1);
        assertFalse(DeviceState.isDirectDisplay(asks));
        assertTrue(DeviceState.isDirectDisplay(signs));
        assertTrue(DeviceState.isAccountVisible(asks));
        // No account is active, so the token the entry signs with can't be used.
        assertFalse(DeviceState.isAccountVisible(signs));
    }

    @Test
    public void theAppIsActivatedOnceAnAccountIsStored() {
        assertFalse(DeviceState.isActivated());
        assertFalse(DeviceState.hasCurrentAccount());
        Account account = new Account();
        BackupManager.getInstance().getState().addAccount(account);
        assertTrue(DeviceState.isActivated());
    }
}
