/*
 * Tests what DeviceState reports from the config and stored accounts: how catalog entries parsed
 * from property text are displayed and hidden, when the app counts as activated, and which PINs
 * TokenController accepts. The PIN test installs the shipped config, sets a current activity and
 * stores a current account before any change is tried. refusedChange turns each refusal into its
 * ControllerException code, so it can be compared with a StringTable entry.
 */
package app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.auth.TokenController;

import app.accounts.Account;
import app.state.AppContext;
import app.state.ConfigParser;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;

import nodes.AccountNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The rules screens and flows ask the device state about: catalog entries, stored accounts and the
 * app's PIN switches.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    @Test
    public void catalogEntriesShowDirectlyUnlessTheyAskForInputAndHideWhenTheirTokenCantBeUsed() throws Exception {
        ShippedConfig.install();
        // Each numbered item key yields an AccountNode whose following dotted keys set its
        // properties: item 0 sets only inputPage, while item 1 sets usesToken and tokenId but no
        // input page.
        AppContext context = ConfigParser.parse(new ByteArrayInputStream((
                "envelopeCodec.items.0 = nodes.AccountNode\n"
                + "envelopeCodec.items.0.inputPage = true\n"
                + "envelopeCodec.items.1 = nodes.AccountNode\n"
                + "envelopeCodec.items.1.usesToken = true\n"
                + "envelopeCodec.items.1.tokenId = 1\n").getBytes(StandardCharsets.UTF_8)));
        List<Object> items = context.getEnvelopeCodec().getItems();
        AccountNode asks = (AccountNode) items.get(0);
        AccountNode signs = (AccountNode) items.get(1);
        // The entry that asks for input is not shown directly; the one without an input page is.
        assertFalse(DeviceState.isDirectDisplay(asks));
        assertTrue(DeviceState.isDirectDisplay(signs));
        // The entry that uses no token stays visible even with no active account.
        assertTrue(DeviceState.isAccountVisible(asks));
        // No account is active, so the token the entry signs with can't be used.
        assertFalse(DeviceState.isAccountVisible(signs));
    }

    @Test
    public void theAppIsActivatedOnceAnAccountIsStored() {
        // Nothing has been stored yet, so the app is neither activated nor has a current account.
        assertFalse(DeviceState.isActivated());
        assertFalse(DeviceState.hasCurrentAccount());
        Account account = new Account();
        // Adding the account is enough for isActivated to return true; it is never made current
        // here.
        BackupManager.getInstance().getState().addAccount(account);
        assertTrue(DeviceState.isActivated());
    }

    /**
     * Changes from an empty old PIN and returns null when the change is accepted, or the refusal's
     * code otherwise.
     */
    private static String refusedChange(String newPin, String confirmPin) {
        try {
            TokenController.changePin("", newPin, confirmPin);
            return null;
        } catch (ControllerException e) {
            return e.getCode();
        }
    }

    /** The shipped switches ask for a PIN of digits, typed twice the same, on a numeric field. */
    @Test
    public void aPinChangeNeedsDigitsAndTheSameConfirmation() throws Exception {
        ShippedConfig.install();
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Account account = new Account();
        account.setPrimaryKey("serial=SN00000001\nsecret=00112233445566778899AABBCCDDEEFF\ntoken.1=ECD\n".getBytes());
        account.setSecondaryKey("counter=0\nfailures=0\n".getBytes());
        BackupManager.getInstance().getState().addAccount(account);
        BackupManager.getInstance().getState().setCurrent(account);
        // Both the current and the new PIN fields are numeric under the shipped switches.
        assertTrue(DeviceState.isPinNumeric() && DeviceState.isNewPinNumeric());
        // "13a7" is typed the same twice, yet its letter alone gets it refused with entry 4900.
        assertEquals(StringTable.get(4900), refusedChange("13a7", "13a7"));
        // All digits, but the two typings differ in the last digit, so entry 4901 is returned.
        assertEquals(StringTable.get(4901), refusedChange("1357", "1358"));
        assertNull(refusedChange("1357", "1357"));
    }
}
