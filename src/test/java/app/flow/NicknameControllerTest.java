package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.accounts.Account;
import app.pages.Page;
import app.state.ShippedConfig;

import callback.ActivityCallbacks;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.FlowState;

import items.ChoiceModel;
import items.DialogModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Renaming the current account on the rename page (26), as the menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class NicknameControllerTest {

    /** The rename page as the user fills it. */
    static class RenamePage implements ActivityCallbacks {
        String name;
        final List<Page> pages = new ArrayList<>();
        final List<DialogModel> dialogs = new ArrayList<>();

        public void showPage(Page page) { pages.add(page); }
        public void showError(DialogModel dialog) { dialogs.add(dialog); }
        public void showChoiceDialog(ChoiceModel model) { }
        public void dismissProgress() { }
        public String getInput(int fieldId) { return fieldId == 13 ? name : null; }
        public int getCurrentStep() { return 26; }
        public void setScreenState(int screenType) { }
        public void submitInput(String input) { }
        public void onExit() { }
        public void continueFlow() { }
        public void goBack() { }
    }

    private final RenamePage page = new RenamePage();
    private Account main;
    private NicknameController flow;

    @Before
    public void renameTheFirstOfTwoAccounts() throws Exception {
        ShippedConfig.install();
        // The device identity that saving the accounts reads comes from the app's screen.
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        main = new Account();
        main.setName("Main");
        Account work = new Account();
        work.setName("Work");
        BackupManager.getInstance().getState().addAccount(main);
        BackupManager.getInstance().getState().addAccount(work);
        AppManager.getInstance().attachActivity(page);
        FlowState.getCurrent().setCurrentAccount(main);
        flow = new NicknameController(page);
        AppManager.getInstance().setCurrentFlow(flow);
    }

    @Test
    public void aNewNameIsSavedAndTheFlowEnds() {
        page.name = "  Home ";
        flow.onAction(17);
        assertEquals("Home", main.getName());
        assertTrue(page.dialogs.isEmpty());
        assertNull(AppManager.getInstance().getFlow());
        assertEquals(1, page.pages.get(page.pages.size() - 1).getScreenType());
    }

    @Test
    public void anEmptyOrTakenNameIsRefusedAndThePageStays() {
        page.name = " ";
        flow.onAction(17);
        page.name = "Work";
        flow.onAction(17);
        assertEquals(2, page.dialogs.size());
        assertEquals("Main", main.getName());
        assertEquals(flow, AppManager.getInstance().getFlow());
    }

    @Test
    public void backKeepsTheName() {
        page.name = "Home";
        flow.onAction(0);
        assertEquals("Main", main.getName());
        assertNull(AppManager.getInstance().getFlow());
    }
}
