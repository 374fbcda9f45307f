/*
 * Handles the account rename step. When the current step is 26 and the action is nonzero, onAction
 * reads input field 13 and trims it. It rejects an empty name or one already used by another
 * stored account. It then sets the name on FlowState's current account and persists the backup
 * state. A zero action and a successful save both end in finishEdit, which also runs on resume. A
 * rejected name leaves the step open, with the ControllerException shown through
 * callbacks.showError.
 */
package app.flow;

import strings.StringTable;

import app.accounts.Account;
import app.pages.ErrorEvents;
import app.pages.PageFactory;
import callback.ActivityCallbacks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.FlowState;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import crypto.CryptoUtil;

import registry.ComponentRegistry;

import java.util.List;

public class NicknameController extends BaseController {

    public NicknameController(ActivityCallbacks callbacks) {
        super(callbacks);
    }

    @Override
    protected void onResume() {
        finishEdit();
    }

    @Override
    protected void onHelp() {
        callbacks.showPage(PageFactory.createMainMenuPage());
    }

    /**
     * Compares the name with every stored account except the current one, which is found with
     * indexOf; if the current account is not in the list, excludeIndex is -1 and no account is
     * skipped. Matching is exact and case-sensitive through compareTo, so "Bob" and "bob" do not
     * clash.
     */
    private void checkNameUnique(String name) throws ControllerException {
        List<Account> accounts = BackupManager.getInstance().getState().getAccounts();
        int excludeIndex = accounts.indexOf(FlowState.getCurrent().getCurrentAccount());
        for (int i = 0; i < accounts.size(); i++) {
            if (i == excludeIndex) {
                continue;
            }
            if (accounts.get(i).getName().compareTo(name) == 0) {
                String errKey = StringTable.get(1814);
                throw new ControllerException(errKey, SecureResourceManager.getCurrentConfig().getSettings().getComponents().getFormat(errKey).getText());
            }
        }
        // An unlocked current account also may not take the name held in string table entry 1815;
        // both failures in this method use the same error key.
        boolean isActivationAccount = !FlowState.getCurrent().getCurrentAccount().isLocked();
        if (isActivationAccount && StringTable.get(1815).compareTo(name) == 0) {
            String errKey = StringTable.get(1814);
            throw new ControllerException(errKey, SecureResourceManager.getCurrentConfig().getSettings().getComponents().getFormat(errKey).getText());
        }
    }

    private void saveName(int action) throws ControllerException {
        // Action 0 leaves without saving, but still runs finishEdit.
        if (action != 0) {
            // Trimming first means a name made only of spaces counts as empty and is rejected.
            String name = callbacks.getInput(13).trim();
            if (CryptoUtil.isNullOrEmpty(name)) {
                ComponentRegistry components = SecureResourceManager.getCurrentConfig().getSettings().getComponents();
                String errKey = StringTable.get(1816);
                String errMsg = components.getFormat(errKey).getText();
                throw new ControllerException(errKey, errMsg);
            }
            checkNameUnique(name);
            FlowState.getCurrent().getCurrentAccount().setName(name);
            // Persists only after validation and setName succeed, so a rejected name never reaches
            // storage.
            BackupManager.getInstance().persist();
        }
        finishEdit();
    }

    private void finishEdit() {
        cleanup();
        FlowState.getCurrent().resetFlow();
    }

    @Override
    public void onAction(int action) {
        try {
            // Actions on any step other than 26 are ignored.
            if (callbacks.getCurrentStep() == 26) {
                saveName(action);
            }
        } catch (ControllerException e) {
            callbacks.showError(ErrorEvents.fromException(e));
        }
    }
}
