package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.accounts.Account;
import app.accounts.MainAccount;
import app.auth.SecretHolder;
import app.auth.TokenController;
import app.flow.TestScreen;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import account.AccountState;

import items.DateTimeItem;
import items.EditItem;
import items.LabelPairItem;
import items.MenuItem2;
import items.TextItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * The menu's pages for the account "Main", whose profile asks for a PIN of 4 to 8 digits and
 * whose PIN is 1357: the menu lists its PIN pages beside the server message (16) and rename (26)
 * entries, then the provider (11), token information (12), time (27) and help (708) pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    private final TestScreen screen = new TestScreen();
    private final AppManager manager = AppManager.getInstance();

    @Before
    public void theMenu() throws Exception {
        ShippedConfig.install();
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Account account = MainAccount.store();
        BackupManager.getInstance().getState().setCurrent(account);
        TokenController.changePin("", "1357", "1357");
        account.setPrimaryKey((new String(account.getPrimaryKey()) + "pin=4,8\n").getBytes(StandardCharsets.UTF_8));
        manager.attachActivity(screen);
        manager.showMainScreen();
        screen.act(23, 2);
        assertEquals("[16, 26, 800, 13, 15, 11, 12, 27, 708]", screen.last().getItems().stream()
                .map(item -> ((MenuItem2) item).getId()).collect(Collectors.toList()).toString());
    }

    /** The ids of the page's fields. */
    private String fields() {
        return screen.last().getItems().stream().filter(item -> item instanceof EditItem)
                .map(item -> ((EditItem) item).getFieldId()).collect(Collectors.toList()).toString();
    }

    /** Presses OK (17): the message shown, or null when another page opens. */
    private String ok() throws Exception {
        screen.dialogs.clear();
        int shown = screen.pages.size();
        screen.act(17, () -> screen.pages.size() > shown || !screen.dialogs.isEmpty());
        return screen.dialogs.isEmpty() ? null : screen.dialogs.get(0).getMessage();
    }

    /**
     * Change PIN (13) asks for the current PIN, the new one and its confirmation: a missing or
     * mismatched new PIN is refused and keeps the page; a right current PIN changes it, after which
     * PIN entry (800) refuses the old PIN and takes the new one.
     */
    @Test
    public void changePinRefusesABadNewPinThenChangesIt() throws Exception {
        screen.act(13, 3);
        assertEquals("[0, 1, 14]", fields());
        screen.inputs.put(0, "1357");
        assertEquals("Enter a new PIN.", ok());
        screen.inputs.put(1, "2468");
        screen.inputs.put(14, "2469");
        assertEquals("The new PIN and its confirmation differ.", ok());
        assertEquals(3, screen.getCurrentStep());
        screen.inputs.put(14, "2468");
        assertNull(ok());
        assertEquals(1, screen.getCurrentStep());

        screen.act(23, 2);
        screen.act(800, 44);
        assertEquals("[2]", fields());
        screen.inputs.put(2, "1357");
        assertEquals("The PIN is wrong.", ok());
        screen.inputs.put(2, "2468");
        assertNull(ok());
        assertEquals(1, screen.getCurrentStep());
    }

    /**
     * The challenge response page (15) asks for the PIN and the challenge: a wrong PIN is refused,
     * the right one shows the response that the section's token gives the challenge.
     */
    @Test
    public void theChallengeResponsePageShowsTheResponse() throws Exception {
        screen.act(15, 19);
        assertEquals("[2, 11]", fields());
        screen.inputs.put(11, "1234");
        screen.inputs.put(2, "2468");
        assertEquals("The current PIN is wrong.", ok());
        Account account = BackupManager.getInstance().getState().getCurrent();
        byte[] before = account.getSecondaryKey();
        screen.inputs.put(2, "1357");
        String shown = ok();
        account.setSecondaryKey(before);
        assertEquals(TokenController.generateResponse("1357", "1234", false), shown);
        assertEquals(19, screen.getCurrentStep());
    }

    /** The text rows of the page, in order. */
    private String texts() {
        return screen.last().getItems().stream().filter(item -> item instanceof TextItem)
                .map(item -> ((TextItem) item).getText()).collect(Collectors.toList()).toString();
    }

    @Test
    public void theProviderPageShowsItsText() throws Exception {
        screen.act(11, 14);
        assertEquals("[This token is provided by your bank's authentication service.]", texts());
    }

    /**
     * The token's information for the stored account: the keys of its rows are hidden names that
     * differ here from those the information is stored under, so only the closing row shows.
     */
    @Test
    public void theTokenInformationPageOpensForTheStoredAccount() throws Exception {
        screen.act(12, 4);
        assertEquals(1, screen.last().getItems().size());
        assertEquals("Version", ((LabelPairItem) screen.last().getItems().get(0)).getFirstLabel().getText());
        screen.act(0, 1);
    }

    /** OK on the time page stores the offset to the picked time; Cancel leaves it. */
    @Test
    public void theTimePageSetsTheTokenTime() throws Exception {
        AccountState state = BackupManager.getInstance().getState();
        screen.act(27, 22);
        screen.inputs.put(DateTimeItem.FIELD_ID, Long.toString(System.currentTimeMillis() + 3600000L));
        screen.act(17, 1);
        assertEquals(3600, state.getTime(true) - System.currentTimeMillis() / 1000, 2);

        screen.act(23, 2);
        screen.act(27, 22);
        screen.inputs.put(DateTimeItem.FIELD_ID, Long.toString(System.currentTimeMillis()));
        screen.act(0, 1);
        assertEquals(3600, state.getTime(true) - System.currentTimeMillis() / 1000, 2);
    }

    /** The help entries open their rows: the settings' help from the menu, the actions' from the main screen. */
    @Test
    public void theHelpPagesShowTheirRows() throws Exception {
        screen.act(708, 43);
        assertEquals("[Change PIN and PIN entry keep your token's PIN., Time sets the clock your codes are made with.]", texts());
        screen.act(0, 1);
        screen.act(603, 42);
        assertEquals("[Sign makes a code with your token., Transactions lists what waits for your confirmation.]", texts());
        screen.act(0, 1);
    }

    @After
    public void forgetTheSecret() {
        SecretHolder.clearSecret();
    }
}
