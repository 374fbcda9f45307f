/*
 * Tests NicknameController as the main menu starts it. There are two accounts, Main and Work, with
 * Main current, and the flow is attached to AppManager over a TestScreen. The screen records typed
 * inputs by field id and the dialogs it shows, and actions reach the flow by id. Action 17 submits
 * field 13 and action 0 goes back. Each test checks the saved name, the dialogs shown and whether
 * the flow ended.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.accounts.Account;
import app.pages.PageFactory;
import app.state.ShippedConfig;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.FlowState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Renaming the current account on the rename page (26), as the menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class NicknameControllerTest {

    private final TestScreen page = new TestScreen();
    private Account main;
    private NicknameController flow;

    @Before
    public void renameTheFirstOfTwoAccounts() throws Exception {
        // The shipped configuration must be in place before the accounts or pages read it.
        ShippedConfig.install();
        // The device identity that saving the accounts reads comes from the app's screen.
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        main = new Account();
        main.setName("Main");
        Account work = new Account();
        work.setName("Work");
        // Work is added so that renaming Main to an existing name can be refused.
        BackupManager.getInstance().getState().addAccount(main);
        BackupManager.getInstance().getState().addAccount(work);
        AppManager.getInstance().attachActivity(page);
        FlowState.getCurrent().setCurrentAccount(main);
        // The main menu is shown first, so ending the flow returns to it.
        page.showPage(PageFactory.createMainMenuPage());
        flow = new NicknameController(page);
        AppManager.getInstance().setCurrentFlow(flow);
    }

    @Test
    public void aNewNameIsSavedAndTheFlowEnds() {
        // Surrounding spaces are trimmed before saving: "  Home " is stored as "Home".
        page.inputs.put(13, "  Home ");
        flow.onAction(17);
        assertEquals("Home", main.getName());
        assertTrue(page.dialogs.isEmpty());
        assertNull(AppManager.getInstance().getFlow());
        // The flow has ended and the screen is back on step 1.
        assertEquals(1, page.getCurrentStep());
    }

    @Test
    public void anEmptyOrTakenNameIsRefusedAndThePageStays() {
        page.inputs.put(13, " ");
        flow.onAction(17);
        page.inputs.put(13, "Work");
        flow.onAction(17);
        // A blank name and the other account's name each raise one dialog: two in all.
        assertEquals(2, page.dialogs.size());
        assertEquals("Main", main.getName());
        // The flow stays current, so the user can type again.
        assertEquals(flow, AppManager.getInstance().getFlow());
    }

    @Test
    public void backKeepsTheName() {
        page.inputs.put(13, "Home");
        // Action 0 leaves without reading the typed text, so the flow ends and no save happens.
        flow.onAction(0);
        assertEquals("Main", main.getName());
        assertNull(AppManager.getInstance().getFlow());
    }
}
