package flow;

import app.model.AdvancedSection;
import app.pages.PageFactory;

import callback.ActivityCallbacks;

/**
 * Activation of a local section: its form asks for the user's name (field 7), the secret (field 6)
 * and the certificate (field 5).
 */
public class AddFlowController extends LoginFlow {

    public AddFlowController(ActivityCallbacks callbacks) {
        super(callbacks);
    }

    public void showForm() {
        callbacks.showPage(PageFactory.createCheckPage(((AdvancedSection) advanced).getSecuritySection(), true, true, true));
    }

    @Override
    protected void startFlow() {
        showForm();
    }

    @Override
    public void dispatchStep(int step) {
        if (step == 17 && callbacks.getCurrentStep() == 32) {
            runSilent(callbacks.getInput(7), callbacks.getInput(6), callbacks.getInput(5), null);
        }
    }
}
