package flow;

import app.model.ProfileSection;
import app.pages.PageFactory;

import callback.ActivityCallbacks;

/**
 * Activation of a remote section: its form, prefilled from a link, asks for the number (field 9)
 * and the values of the profile's sections; confirming activates with them.
 */
public class JsonParser extends LoginFlow {

    public JsonParser(ActivityCallbacks callbacks) {
        super(callbacks);
    }

    public void showPrefilledForm(String number, String identifier, String authValue, String networkValue, String reportValue) {
        callbacks.showPage(PageFactory.createFormPage((ProfileSection) advanced, number, identifier, authValue, networkValue, null, reportValue, false));
    }

    @Override
    protected void startFlow() {
        showPrefilledForm(null, null, null, null, null);
    }

    @Override
    public void dispatchStep(int step) {
        if (step == 17 && callbacks.getCurrentStep() == 15) {
            runSilent(callbacks.getInput(9), callbacks.getInput(10), callbacks.getInput(11), null);
        }
    }
}
